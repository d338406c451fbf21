#!/usr/bin/env bash
# Starts what the service needs and is not running yet: RabbitMQ (installed from Debian's packages
# where it is missing) and the MongoDB stand-in of stubs/mongo; then waits for both.
set -e
cd "$(dirname "$0")"
mongo_up() { (exec 3<>/dev/tcp/localhost/27017) 2>/dev/null; }

command -v rabbitmq-server >/dev/null || { apt-get update && apt-get install -y rabbitmq-server; }
rabbitmqctl -q status >/dev/null 2>&1 || rabbitmq-server -detached

if ! mongo_up; then
    mvn -B -q -f mongo/pom.xml dependency:build-classpath -Dmdep.outputFile=target/classpath
    nohup java -cp "$(cat mongo/target/classpath)" mongo/MongoStandIn.java > mongo/target/mongo.log 2>&1 &
fi

for i in $(seq 60); do rabbitmqctl -q await_startup >/dev/null 2>&1 && break; sleep 1; done
rabbitmqctl -q await_startup
for i in $(seq 60); do mongo_up && break; sleep 1; done
mongo_up
