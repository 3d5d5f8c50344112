#!/usr/bin/env bash
# Unpacks the Android libraries that javac cannot read (AAR, apklib) into the build directory
# and runs Debian's aapt to make R.java and the resource table Robolectric reads.
set -euo pipefail
out=$1; framework=$2
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/aar" "$out/apklib" "$out/generated-sources/r" "$out/classes/com/android/tools"
res=(); pkgs=()
for aar in "$out"/libs/*.aar; do
  name=$(basename "$aar" .aar); dir="$out/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*' 2>/dev/null || true; done
    # Debian's aapt knows <item type="id">, not the newer <id> shorthand
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for apklib in "$out"/libs/*.apklib; do
  case "$apklib" in *2.1.1*) name=pulltorefresh;; *) name=viewpagerindicator;; esac
  dir="$out/apklib/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$apklib" -d "$dir"
    if [ $name = pulltorefresh ]; then
      find "$dir/src" \( -name PullToRefreshWebView.java -o -path '*/extras/*' \) -exec rm -rf {} +
    else
      find "$dir/src" -name '*.java' ! -name TabPageIndicator.java ! -name IcsLinearLayout.java \
        ! -name PageIndicator.java ! -name IconPagerAdapter.java -delete
      find "$dir/src" -name '*.java' -exec sed -i 's/android\.support\.v4\.view\./androidx.viewpager.widget./g' {} +
      sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
        "$dir/src/com/viewpagerindicator/IcsLinearLayout.java"
    fi
  fi
  res+=(-S "$dir/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
app_res=(); [ -d "$top/src/main/res" ] && app_res=(-S "$top/src/main/res")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M "$top/src/main/AndroidManifest.xml" \
  "${app_res[@]}" "${res[@]}" -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.ellelia.elena.anisearch
PROPS
