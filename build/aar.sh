#!/bin/bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs
# that maven-dependency-plugin copied to target/aar-files, puts their classes into target/classes,
# and links src/main/res with their resources through Debian's aapt: one R class for the app's
# package, ad.nugg.android and each AAR's package, and target/app.ap_ for Robolectric.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
packages=ad.nugg.android
for aar in "$T"/aar-files/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt 10 does not know the <id name="..."/> tag of newer resource files.
        { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
        res+=(-S "$dir/res")
    fi
    packages+=":$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J "$T/generated-sources/r" -F "$T/app.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/app.ap_" > "$T/classes/com/android/tools/test_config.properties"
