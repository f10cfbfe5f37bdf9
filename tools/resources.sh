#!/usr/bin/env bash
# The resource step of the build (pom.xml runs it in generate-sources): puts the unpacked AARs' classes
# on the class path (target/classes), makes the R classes and the resource package with Debian's aapt
# from src/main/res and the AARs' res/, and writes the test config through which Robolectric finds them.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
res=(-S "$root/src/main/res")
packages=app.core.ui
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}
  if [ ! -d "$aar" ]; then unzip -qo "$file" -d "$aar"; fi
  if [ -f "$aar/classes.jar" ]; then unzip -qo "$aar/classes.jar" -d "$target/classes"; fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # Debian's aapt rejects the short form <id name="x"/>
    find "$aar/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$aar/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  fi
done
assets=()
if [ -d "$root/src/main/assets" ]; then assets=(-A "$root/src/main/assets"); fi
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --custom-package mark.viaa.gp --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=mark.viaa.gp
END
