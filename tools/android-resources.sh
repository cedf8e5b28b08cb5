#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for here. It unpacks the AARs that
# dependency:copy-dependencies put in target/aars, puts their classes on the class path
# (target/classes), runs Debian's aapt on the app's and the libraries' resources to make R
# (target/generated-sources/r) and the resource apk (target/resources.ap_), and writes the
# config Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
out=$top/target
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for file in "$out"/aars/*.aar; do
    aar=${file%.aar}
    if [ ! -d "$aar" ]; then
        mkdir -p "$aar" && (cd "$aar" && unzip -qo "$file")
    fi
    if [ -f "$aar/classes.jar" ]; then
        (cd "$out/classes" && unzip -qo "$aar/classes.jar" -x 'META-INF/*')
    fi
    if [ -d "$aar/res" ]; then
        # aapt v1 takes ids in values only as <item type="id" name="x"/>.
        find "$aar/res" -name '*.xml' -path '*values*' -exec \
            sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$aar/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.landenor.pepegallery
PROPS
