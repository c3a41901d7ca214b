#!/bin/sh
# Unpacks every AAR (classes into target/classes, libraries built on the old support library
# pointed at androidx first), links the app's resources with theirs, and writes R.java for each
# package, the resource apk and Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")"
S=""; P=""
mkdir -p target/classes
for a in target/aar/*.aar; do
  d="${a%.aar}"
  mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$a")")
  [ -f "$d/classes.jar" ] || continue
  if unzip -p "$d/classes.jar" | grep -qa "android/support/"; then
    java -cp "target/tools/*" tools/Jetify.java "$d/classes.jar" "$d/classes-androidx.jar"
    mv "$d/classes-androidx.jar" "$d/classes.jar"
    [ -d "$d/res" ] && grep -rl "android.support.v7.widget" "$d/res" | xargs -r sed -i \
      -e 's/android\.support\.v7\.widget\.RecyclerView/androidx.recyclerview.widget.RecyclerView/g' \
      -e 's/android\.support\.v7\.widget\./androidx.appcompat.widget./g'
  fi
  (cd target/classes && jar xf "../../$d/classes.jar")
done
for d in target/aar/*/; do
  [ -d "${d}res" ] || continue
  S="$S -S ${d}res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "${P#:}" -F target/resources.ap_
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=ru.albetro.app
EOT
