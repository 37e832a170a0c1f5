#!/bin/sh
# Run by Maven (generate-sources) after the AARs are copied to target/aar/:
# puts the AARs' classes into target/classes, links all resources with aapt v1
# (R for the app and for every AAR's package) into target/res.apk for Robolectric.
set -e
cd "$(dirname "$0")"
T=target S= P=
rm -rf $T/r $T/classes; mkdir -p $T/classes $T/r  # fresh target/classes each build, or kapt/javac reruns break
for f in $T/aar/*.aar; do
  a=${f%.aar}; rm -rf $a; unzip -qo $f -d $a
  for j in $a/classes.jar $a/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d $a/res ]; then  # aapt2-era AARs: aapt v1 knows no <id> tag, no re-typed android: attr, no forward @id/
    find $a/res -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#; s#</id>#</item>#' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#; s#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#' {} +
    find $a/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S="$S -S $a/res"
  fi
  [ -s $a/R.txt ] && P="$P:$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml | head -1)"
done
# No manifest merger here: copy in what Firebase and Play services need from the AAR manifests, the component
# registrars and the Play services version (the maps check it)
{ sed '/<\/application>/,$d' src/main/AndroidManifest.xml
  grep -h '<meta-data android:name="com.google.android.gms.version"' $T/aar/*/AndroidManifest.xml
  echo '<service android:name="com.google.firebase.components.ComponentDiscoveryService" android:exported="false">'
  sed -n 's#.*"\(com\.google\.firebase\.components:[^"]*\)".*#<meta-data android:name="\1" android:value="com.google.firebase.components.ComponentRegistrar"/>#p' $T/aar/*/AndroidManifest.xml
  echo '</service>'; sed -n '/<\/application>/,$p' src/main/AndroidManifest.xml; } > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-version-vectors -M $T/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" -J $T/r -F $T/res.apk
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/r -name R.java)
