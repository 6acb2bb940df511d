#!/bin/bash
# Unpacks the AARs' classes into target/classes, compiles the app's and the AARs' resources with
# Debian's aapt2, links them against Debian's framework-res.apk into target/resources.ap_, writes R
# for the app and every library package, and tells Robolectric where the APK and manifest are.
set -e
T=target; mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/flat
for f in $T/aar/*.aar; do d=$T/aar/$(basename $f .aar); mkdir -p $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && aapt2 compile --dir $d/res -o $T/flat/$(basename $d).zip
done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
pk=$(cat $T/aar/*/AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2 | sort -u | paste -sd:)
L=""; for f in $T/flat/*.zip; do [ $f = $T/flat/app.zip ] || L="$L -R $f"; done
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay --warn-manifest-validation $L -R $T/flat/app.zip -A src/main/assets --java $T/generated-sources/r \
  --extra-packages $pk -o $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.zalvovik.hiperwebroutes
P
