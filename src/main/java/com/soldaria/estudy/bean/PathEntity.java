/*
 * Plain holder for one annotation stroke: an id, an android.graphics.Path, a type string, and the
 * four colour channels stored as separate ints. It has no behaviour; callers set and read each
 * field through its getter and setter.
 */
package com.soldaria.estudy.bean;

import android.graphics.Path;

/**
 * 老师的一段批注笔迹：笔迹id、路径、类型（0、1线，2矩形，3椭圆，4文字）和ARGB颜色
 */
public class PathEntity {
    private int id;
    private Path path;
    /**
     * The type is a string, so code that tests it must compare text such as "2", not an int.
     */
    private String type;
    private int colorA, colorR, colorG, colorB;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getColorA() {
        return colorA;
    }

    public void setColorA(int colorA) {
        this.colorA = colorA;
    }

    public int getColorR() {
        return colorR;
    }

    public void setColorR(int colorR) {
        this.colorR = colorR;
    }

    public int getColorG() {
        return colorG;
    }

    public void setColorG(int colorG) {
        this.colorG = colorG;
    }

    public int getColorB() {
        return colorB;
    }

    public void setColorB(int colorB) {
        this.colorB = colorB;
    }
}
