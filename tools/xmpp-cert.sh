#!/usr/bin/env bash
# Makes the XMPP server's self-signed certificate for the app's chat domain (s4.chat.example) and a
# trust store holding only that certificate, for the JVM that runs the app (tests, start command).
# Usage: xmpp-cert.sh <target dir>. Output: <target>/xmpp/{s4.chat.example.key,.crt,truststore.p12}.
set -euo pipefail
dir="$1/xmpp"
domain=s4.chat.example
mkdir -p "$dir"
if [ -s "$dir/truststore.p12" ] && [ -s "$dir/$domain.crt" ]; then exit 0; fi
rm -f "$dir/truststore.p12"
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$domain" \
  -addext "subjectAltName=DNS:$domain" \
  -keyout "$dir/$domain.key" -out "$dir/$domain.crt" 2>/dev/null
chmod 644 "$dir/$domain.key"
keytool -importcert -noprompt -alias "$domain" -file "$dir/$domain.crt" \
  -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
