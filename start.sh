#!/bin/bash
# The program's start: the stand-in servers on 127.0.0.1 and the app's launcher on the host
# (stubs/server/standin/AppHost.java, Robolectric), playing the user's steps given in $1;
# $2 may name another activity to start by intent. PNGs of each step go to target/host/ on x86_64.
cd "$(dirname "$0")"
[ -f build-aar/res.apk ] || bash prep.sh
G=LEGACY; [ "$(uname -m)" = x86_64 ] && G=NATIVE
mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$G \
  -Dhost.script="$1" ${2:+-Dhost.start=$2} 2>&1 | grep -v 'Robolectric\] WARN\|SLF4J'
