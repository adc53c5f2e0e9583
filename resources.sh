#!/usr/bin/env bash
# Run by the build (pom.xml): unpacks the AARs onto the class paths, makes R and the resource
# package with Debian's aapt, and tells Robolectric where they are.
set -e
cd target
rm -rf aar-x r
mkdir -p aar-x r classes test-classes/com/android/tools
res=
pkgs=
for f in aar/*/*.aar; do
  d=aar-x/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  case $f in aar/test/*) out=test-classes ;; *) out=classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'
  done
  if [ -d "$d/res" ] && [ $out = classes ]; then
    # aapt v1 does not read these aapt2-era forms.
    find "$d/res" -name '*.xml' | xargs sed -i -E 's/<id name=/<item type="id" name=/g;
      s/(<attr) format="[^"]*" (name="android:)/\1 \2/g; s/"@id\//"@+id\//g'
    res="$res -S $d/res"
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F express.ap_ --extra-packages "${pkgs#:}"
printf 'android_custom_package=net.velrinix.express\nandroid_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=target/express.ap_\n' \
  > test-classes/com/android/tools/test_config.properties
