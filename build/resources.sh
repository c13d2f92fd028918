#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aars to use: their classes go to target/classes, and Debian's
# aapt makes R for the app and each library package, plus the resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=()
packages=()
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # exit code 11: a jar with nothing but META-INF (support-v4 is such an umbrella)
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$out/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ]; then packages+=("$package"); fi
    # androidx resources clash with the support library's attributes in aapt: their packages get R all the same
    case "$(basename "$aar")" in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
done
echo "$PWD/$out/classes:$(cat "$out/maven-classpath.txt")" > "$out/classpath.txt"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    --extra-packages "$extra" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=findu.mk.findu
PROPS
