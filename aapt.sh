#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks each library AAR (classes into target/classes), then
# Debian's aapt links the app's and the libraries' resources into target/app.ap_ and writes R for
# the app and each library package; Robolectric finds both through test_config.properties.
set -euo pipefail
t=target
rm -rf $t/aar $t/r
mkdir -p $t/aar $t/r $t/classes $t/test-classes/com/android/tools
res=(); pkgs=()
for a in $(find $t/aars -name '*.aar' | sort); do
  d=$t/aar/$(basename $a .aar)
  mkdir -p $d; unzip -qo $a -d $d
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $t/classes; fi
  for j in $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $t/classes; fi; done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  if [ -n "$p" ]; then pkgs+=($p); fi
  # The old support libraries' res/ clash with androidx's; their R classes still come from it.
  if [ -d $d/res ] && [[ $p != android.* ]]; then
    # aapt 1 takes no <id name="x"/> in values.
    grep -rlZ '<id name=' $d/res/values* 2>/dev/null | xargs -0 -r sed -i 's|<id name=\("[^"]*"\)[^/]*/>|<item type="id" name=\1/>|g' || true
    res+=(-S $d/res)
  fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/r -F $t/app.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/app.ap_" \
  > $t/test-classes/com/android/tools/test_config.properties
