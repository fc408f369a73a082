#!/bin/sh
# Restart script that the server's stop path runs (NativeBridge.restartProcess: ./killLPserver.sh <delay>):
# after the delay, once the old server has exited, it starts the server again from this runtime directory.
cd "$(dirname "$0")" || exit 1
sleep "${1:-5}"
nohup java -jar ../target/ZoomServer.jar > /dev/null 2>&1 &
