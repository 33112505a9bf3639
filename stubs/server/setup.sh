#!/usr/bin/env bash
# Stand-in setup for the replacement HOS server (stubserver.HosServer): makes, in the folder given ($1),
#  - keystore.p12: the server's key and a certificate for every host name the app calls,
#  - truststore.p12: the JDK's trusted CAs plus that certificate (the JVM's -Djavax.net.ssl.trustStore),
#  - hosts: those host names on 127.0.0.1 (the JVM's -Djdk.net.hosts.file).
# The app's code is not changed: its fixed https host names reach the server on 127.0.0.1:443.
set -euo pipefail
out=${1:-target/server}
mkdir -p "$out"
[ -f "$out/truststore.p12" ] && [ "$out/truststore.p12" -nt "$0" ] && exit 0
hosts="backbone-gw.fleetapi.example mobile-api-gw-env2.fleetapi.example mobile-api-gw-env1.fleetapi.example
backend-gw.fleetapi.example api-gw2.fleetapi.example servc3.fleetapi.example gateway.example mobile-gateway.example
backend-gateway.example eldws.fmcsa.dot.gov backend-gw.fleetlog.example api-gw2.fleetlog.example files.fleetapi.example"
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)dns:localhost,ip:127.0.0.1
rm -f "$out/keystore.p12" "$out/truststore.p12" "$out/server.cer"
keytool -genkeypair -keystore "$out/keystore.p12" -storetype PKCS12 -storepass changeit -alias server \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=hos-replacement-server" -ext "SAN=$san" >/dev/null 2>&1
keytool -exportcert -keystore "$out/keystore.p12" -storepass changeit -alias server -file "$out/server.cer" >/dev/null 2>&1
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")
keytool -importkeystore -srckeystore "$java_home/lib/security/cacerts" -srcstorepass changeit \
  -destkeystore "$out/truststore.p12" -deststoretype PKCS12 -deststorepass changeit >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$out/truststore.p12" -storepass changeit -alias hos-server \
  -file "$out/server.cer" >/dev/null 2>&1
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "127.0.0.1 $h"; done; } > "$out/hosts"
