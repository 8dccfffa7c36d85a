#!/usr/bin/env bash
# Ejecuta una orden con el servidor sustituto de la Seguridad Social en marcha:
#   bash stubs/con-servidor.sh <orden...>
# Arranca stubs/servidor/ServidorSustituto.java desde la raiz del proyecto (salida en
# target/servidor.log), espera a que 127.0.0.1:443 y :80 acepten conexiones, ejecuta la orden y
# para siempre el servidor al terminar, saliendo con el codigo de la orden.
# Los SMS se escriben en SMS_FICHERO (por defecto target/sms.txt; una ruta relativa se toma desde
# la raiz del proyecto), que se vacia al arrancar y se exporta con la ruta absoluta a la orden.

if [ $# -eq 0 ]; then
	echo "Uso: bash stubs/con-servidor.sh <orden...>" >&2
	exit 2
fi

RAIZ="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
REGISTRO="$RAIZ/target/servidor.log"
SMS_FICHERO="${SMS_FICHERO:-target/sms.txt}"
case "$SMS_FICHERO" in
	/*) ;;
	*) SMS_FICHERO="$RAIZ/$SMS_FICHERO" ;;
esac
export SMS_FICHERO
ESPERA=60
PID_SERVIDOR=""

puerto_abierto() {
	(exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

parar() {
	if [ -n "$PID_SERVIDOR" ] && kill -0 "$PID_SERVIDOR" 2>/dev/null; then
		kill "$PID_SERVIDOR" 2>/dev/null
		for _ in $(seq 50); do
			kill -0 "$PID_SERVIDOR" 2>/dev/null || break
			sleep 0.1
		done
		kill -9 "$PID_SERVIDOR" 2>/dev/null
		wait "$PID_SERVIDOR" 2>/dev/null
	fi
	PID_SERVIDOR=""
}

fallar() {
	echo "con-servidor: $1" >&2
	echo "----- $REGISTRO -----" >&2
	cat "$REGISTRO" >&2 2>/dev/null
	echo "-----" >&2
	exit 1
}

trap parar EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

for puerto in 443 80; do
	if puerto_abierto "$puerto"; then
		echo "con-servidor: el puerto 127.0.0.1:$puerto ya esta ocupado; pare antes lo que lo usa" >&2
		exit 1
	fi
done

mkdir -p "$RAIZ/target" "$(dirname "$SMS_FICHERO")"
: > "$SMS_FICHERO"
: > "$REGISTRO"

(cd "$RAIZ" && exec java -Dfile.encoding=UTF-8 stubs/servidor/ServidorSustituto.java) >"$REGISTRO" 2>&1 </dev/null &
PID_SERVIDOR=$!

for ((i = 0; i < ESPERA * 10; i++)); do
	kill -0 "$PID_SERVIDOR" 2>/dev/null || fallar "el servidor se ha parado al arrancar"
	if puerto_abierto 443 && puerto_abierto 80; then
		break
	fi
	sleep 0.1
done
puerto_abierto 443 && puerto_abierto 80 || fallar "el servidor no acepta conexiones tras ${ESPERA}s"

"$@"
exit $?
