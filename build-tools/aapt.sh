#!/bin/sh
# Unpacks the AARs that android-deps copied into target/aar: their classes (and libs/*.jar) go into
# android-deps' classes, their res is patched for aapt 1 (see BUILD notes below). Then aapt compiles the
# app's res with theirs against Debian's framework-res: R classes for the app and every library package,
# and resources.ap_ for Robolectric.
#   $1 project root   $2 android-deps target dir   $3 framework-res.apk
set -e
root=$1; target=$2; framework=$3
aars=$target/aar; unpacked=$target/aar-unpacked; classes=$target/classes
mkdir -p "$unpacked" "$classes" "$target/generated-sources/r"
res_args=""; asset_args=""; packages=""
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"; done
    if [ -d "$dir/res" ]; then
      # aapt2-only forms that aapt 1 can't read; support-library views in layouts moved onto androidx
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' \( -path '*/layout*' -o -path '*/xml*' \) -exec sed -i -E \
        -e 's#"@id/#"@+id/#g' \
        -e 's#android\.support\.v7\.widget\.RecyclerView#androidx.recyclerview.widget.RecyclerView#g' \
        -e 's#android\.support\.v7\.widget\.#androidx.appcompat.widget.#g' {} +
      for f in $(grep -rl 'aapt:attr' "$dir/res" || true); do
        printf '%s\n' '<shape xmlns:android="http://schemas.android.com/apk/res/android"><solid android:color="#00000000"/></shape>' > "$f"
      done
    fi
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args="$res_args -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    case ":$packages:" in *":$pkg:"*) ;; *) packages="$packages${packages:+:}$pkg";; esac
  fi
  [ -d "$dir/assets" ] && asset_args="$asset_args -A $dir/assets"
done
app_assets=""
[ -d "$root/src/main/assets" ] && app_assets="-A $root/src/main/assets"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" $res_args $app_assets $asset_args \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$packages:cn.solsarex.android.common"
