#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, links the app's resources with theirs through
# Debian's aapt (R.java and the resources apk), and writes what Robolectric reads to find them.
# Usage: android-resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1 framework=$2
base=$(cd "$target/.." && pwd)
app_package=com.hypermedia.songflip
out=$target/aar-unpacked r_dir=$target/generated-sources/r
mkdir -p "$out" "$r_dir" "$target/classes" "$target/test-classes"

res_args=() packages=()
for kind in main test; do
  classes=$target/classes; [ "$kind" = test ] && classes=$target/test-classes
  for aar in "$target/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$out/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      # aapt v1 refuses two spellings that newer AARs use.
      find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ "$kind" = main ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

mkdir -p "$target/assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -I "$framework" -J "$r_dir" -A "$target/assets" -F "$target/resources.ap_"

# Library code reads its own R: each AAR package gets an R whose classes extend the app's.
r_java=$r_dir/${app_package//.//}/R.java
sed -i 's/public static final class /public static class /' "$r_java"
kinds=$(sed -n 's/^    public static class \([a-z]*\) {/\1/p' "$r_java")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$pkg" = "$app_package" ] && continue
  file=$r_dir/${pkg//.//}/R.java
  mkdir -p "$(dirname "$file")"
  { echo "package $pkg;"; echo "public final class R {"
    for k in $kinds; do echo "    public static class $k extends $app_package.R.$k {}"; done
    echo "}"; } > "$file"
done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
PROPS
