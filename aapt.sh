#!/bin/sh
# Unpacks the AAR libraries (classes into target/classes, resources to aapt) and makes R and the
# resource package that Robolectric loads, with Debian's aapt.
set -e
T=target
X=$T/aar-x
J=$T/generated-sources/r
rm -rf $X $J
mkdir -p $X $J $T/classes $T/tmp
RES=""
PKGS=""
for a in $T/aar/*.aar; do
    d=$X/$(basename "$a" .aar)
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    for j in "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $T/classes
    done
    if [ -d "$d/res" ]; then
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' {} +
        RES="$RES -S $d/res"
    fi
    if [ -s "$d/R.txt" ]; then
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay --extra-packages "${PKGS#:}" \
    -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $J -F $T/app-res.apk
javac -d $T/classes $J/androidx/cardview/R.java
rm $J/androidx/cardview/R.java
