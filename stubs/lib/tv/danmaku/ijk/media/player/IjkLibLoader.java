/*
 * Stand-in for ijkplayer's IjkLibLoader (library not served): the type of the loader that
 * IjkMediaPlayer.loadLibrariesOnce takes. The stand-in player has no native library to load.
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
