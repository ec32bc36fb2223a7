#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that maven-dependency-plugin copied to
# target/aar/main and target/aar/test: their classes go to target/classes or target/test-classes.
# Then aapt makes R for the app and for each library, and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar/x
mkdir -p $t/aar/x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  name=$(basename "$aar" .aar) out=$t/classes
  if [[ $aar == $t/aar/test/* ]]; then
    [ -e $t/aar/main/$name.aar ] && continue
    out=$t/test-classes
  fi
  x=$t/aar/x/$name
  unzip -qo "$aar" -d $x
  for jar in $x/classes.jar $x/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d $out
  done
  [ $out = $t/classes ] || continue
  [ -d $x/res ] && [ -n "$(ls -A $x/res)" ] && res+=(-S $x/res)
  [ -s $x/R.txt ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dornenex.binoculars
END
