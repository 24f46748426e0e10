#!/bin/bash
# Prepares the Android parts Maven can't: installs Debian's aapt and framework-res when missing,
# unpacks the served AARs, merges their classes into one jar for the class path, and runs aapt
# for R.java (app, webrtcdemo and library packages) and the resource APK Robolectric reads.
set -e
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
B=$PWD/build-aar; rm -rf $B; mkdir -p $B/aars $B/ex $B/merged $B/gen $B/testlibs $B/testcfg/com/android/tools
# an empty jar stands at the system path while Maven fetches the AARs
(cd $B/merged && jar cf $B/aar-classes.jar .)
# group ids in the names: android.arch.core and android.arch.lifecycle both have a runtime-1.1.1.aar
mvn -q -B dependency:copy-dependencies -DincludeTypes=aar -Dmdep.prependGroupId=true -DoutputDirectory=$B/aars
RES="-S src/main/res"; PKGS="com.calratra.webrtcdemo"
for f in $B/aars/*.aar; do
  n=$(basename $f .aar); d=$B/ex/$n; mkdir -p $d; unzip -q -o -d $d $f
  case $n in
    *.monitor-*|*.espresso-idling-resource-*) t=${n%-*}; cp $d/classes.jar $B/testlibs/${t##*.}.jar; continue;;
  esac
  (cd $B/merged && unzip -q -o $d/classes.jar && rm -rf META-INF)
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && RES="$RES -S $d/res"
  if [ -s $d/R.txt ]; then PKGS="$PKGS:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"; fi
done
(cd $B/merged && jar cf $B/aar-classes.jar .)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $RES \
  -I $FW -J $B/gen --extra-packages "$PKGS" -F $B/res.apk
cat > $B/testcfg/com/android/tools/test_config.properties <<P
android_resource_apk=$B/res.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.soldaria.estudy
P
