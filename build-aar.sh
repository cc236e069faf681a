#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar: their classes go into
# target/classes, their res/ into one aapt run with the app's, which makes R and resources.ap_.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x
RES="-S src/main/res"
PKGS=""
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d $T/classes || [ $? -eq 11 ]
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES="$RES -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PKGS="$PKGS${PKGS:+:}$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml $RES \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" -F $T/resources.ap_
