#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied the
# AndroidX AARs and jars to target/androidx/{main,test}: puts their classes on the class path, links
# the app's and the libraries' resources with Debian's aapt into target/app.apk, compiles the
# libraries' R classes and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/androidx/x $t/r
mkdir -p $t/androidx/x $t/classes $t/test-classes/com/android/tools $t/r
res=()
pkgs=()
for f in $t/androidx/main/* $t/androidx/test/*; do
  out=$t/classes
  [[ $f == */test/* ]] && out=$t/test-classes
  if [[ $f == *.jar ]]; then unzip -qo "$f" -d $out; continue; fi
  d=$t/androidx/x/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $out; fi
  done
  if [ -d "$d/res" ]; then
    # Debian's aapt reads neither aapt2's <id name="x"/> shorthand nor android:lStar (API 31).
    find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g; /android:lStar/d' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/app.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app keeps its own src/main/java/.../R.java, whose ids res/values/public.xml pins.
rm $t/r/net/dravonor/maya/traveler/R.java
javac -nowarn -d $t/classes $(find $t/r -name R.java)
cat > $t/test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.apk
android_custom_package=net.dravonor.maya.traveler
CONFIG
