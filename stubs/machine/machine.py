#!/usr/bin/env python3
"""Stand-in for the Privetec coffee machine (a device that can't be had here).

Opens a pseudo-terminal and links it at a /dev/ttyS... path (default /dev/ttyS90), so the app's
DeviceFinder finds it through the serial driver of /proc/tty/drivers. It speaks the telegram
protocol: SOH (01) ... EOT (04) frames, byte stuffing (DLE 10 + byte + 0x40), CRC-16 as
Crc.Algorithm.Default (poly 8005, init FFFF, reflected). Every valid telegram is acknowledged
(6A); requests (6C) are answered with a 68 telegram. It keeps its modules, product keys, blocked
screen mode, custom screens (printed readably), products being made and their product dumps.

A local control channel (TCP, default 127.0.0.1:7070) takes one command a line:
    order <display 0|1> <product key hex>    a customer chooses a product on a display
    press <display 0|1> <button id>          a customer presses a button of the custom screen
    warning <code> | error <code> | clear    an info message appears, or all clear
    status                                   prints the machine's state

    python3 stubs/machine/machine.py --link /dev/ttyS90 --model e4
"""
import argparse
import os
import socketserver
import struct
import threading
import time
import tty

SPECIAL = {0x00, 0x01, 0x02, 0x03, 0x04, 0x0A, 0x0D, 0x10, 0x17}
COMMANDS = {0x00: "GetApiVersion", 0x01: "GetStatus", 0x0B: "Stop", 0x0D: "GetInfoMessages",
            0x10: "GetProductDump", 0x13: "DoProductOfDisplay", 0x14: "GetProductParameters",
            0x16: "BlockedScreenMode", 0x17: "GetBlockedScreenState", 0x18: "CustomScreen",
            0x19: "CustomScreenState", 0x1A: "SendOrder"}
# module index -> (name, process): two coffee units, two steam units, one hot water unit
MODULES = [("coffee-left", 0), ("coffee-right", 0), ("steam-left", 1), ("steam-right", 1), ("hot-water", 2)]
# product key -> (product type, process)
PRODUCTS = {1: (2, 0), 2: (5, 0), 3: (13, 0), 4: (15, 0), 5: (8, 2), 6: (10, 1)}


def crc16(data):
    value = 0xFFFF
    for byte in data:
        value ^= byte
        for _ in range(8):
            value = (value >> 1) ^ 0xA001 if value & 1 else value >> 1
    return value


def stuff(data):
    out = bytearray()
    for byte in data:
        out += bytes([0x10, byte + 0x40]) if byte in SPECIAL else bytes([byte])
    return bytes(out)


def unstuff(data):
    out, i = bytearray(), 0
    while i < len(data):
        if data[i] == 0x10 and i + 1 < len(data) and data[i + 1] - 0x40 in SPECIAL:
            out.append(data[i + 1] - 0x40)
            i += 2
        else:
            out.append(data[i])
            i += 1
    return bytes(out)


def log(message):
    print(time.strftime("%H:%M:%S"), message, flush=True)


def describe(data):
    """The elements of a screen or order, as Request.execute(Array<DataElement>) encodes them."""
    lines, i = [], 0
    while i + 3 <= len(data):
        kind, length = data[i], struct.unpack(">H", data[i + 1:i + 3])[0]
        body, i = data[i + 3:i + 3 + length], i + 3 + length
        lines.extend(element(kind, body))
    return lines


def element(kind, body):
    if kind == 1:
        w, h, x, y = struct.unpack(">HHHH", body[:8])
        size = body[8]
        picture_length = body[17]
        picture = body[18:18 + picture_length].decode("utf-8", "replace")
        text = body[18 + picture_length:].decode("utf-8", "replace")
        return ["label '%s' at (%d,%d) size %d%s" % (text, x, y, size, " picture %s" % picture if picture else "")]
    if kind == 2:
        size, x, y = struct.unpack(">HHH", body[:6])
        return ["QR code of %s at (%d,%d) size %d" % (body[6:].decode("utf-8", "replace"), x, y, size)]
    if kind == 3:
        size = struct.unpack(">H", body[:2])[0]
        return ["menu text of product %02X (%d): %s" % (body[2], size, body[3:].decode("utf-8", "replace"))]
    if kind == 4:
        return ["picture %s" % body.decode("utf-8", "replace")]
    if kind == 5:
        button = struct.unpack(">H", body[:2])[0]
        return ["button #%d: %s" % (button, "; ".join(describe(body[2:])))]
    if kind == 6:
        number = struct.unpack(">H", body[:2])[0]
        return ["parameter %d[%02X] = %s" % (number, body[2], body[3:].hex().upper())]
    return ["element %d: %s" % (kind, body.hex().upper())]


class Machine:
    def __init__(self, model):
        self.lock = threading.RLock()
        self.displays = 2 if model == "e4" else 1
        self.status = [1] * 5                        # Ready
        self.actions = [0] * 5                       # Idle
        self.keys = [0] * 6                          # coffee L, coffee R, steam L, steam R, water L, water R
        self.blocked = 0                             # 0 idle, 1 running (blocked)
        self.showing = [0, 0]
        self.pressed = [0, 0]
        self.warnings, self.service, self.errors = [], [], []
        self.dumps = []
        self.making = {}                             # module -> (display, key, timer)

    def status_data(self):
        flags = (0x02 if self.dumps else 0) | (0x04 if self.warnings or self.service or self.errors else 0)
        states = [(MODULES[i][1] << 4) | self.status[i] for i in range(5)]
        return bytes([flags] + states + self.actions + [0, 0] + self.keys)

    def info_data(self):
        data = bytearray()
        for group in (self.warnings, self.service, self.errors):
            data += bytes([len(group)] + group)
        return bytes(data)

    def module_for(self, display, key):
        process = PRODUCTS.get(key, (0, 0))[1]
        if process == 2:
            return 4
        return process * 2 + (display if self.displays == 2 else 0)

    def order(self, display, key):
        with self.lock:
            process = PRODUCTS.get(key, (0, 0))[1]
            self.keys[process * 2 + display] = key
        log("customer chose product %02X on display %d" % (key, display))

    def make(self, display, key):
        module = self.module_for(display, key)
        with self.lock:
            self.actions[module] = 6                 # Started
            timer = threading.Timer(3.0, self.finish, (module, 0))
            self.making[module] = (display, key, timer)
        log("making product %02X on display %d with %s" % (key, display, MODULES[module][0]))
        timer.start()

    def finish(self, module, state):
        with self.lock:
            display, key, timer = self.making.pop(module, (None, None, None))
            if display is None:
                return
            timer.cancel()
            self.actions[module] = 0 if state == 0 else 5
            self.clear_key(display, key)
            now = time.localtime()
            product_type, process = PRODUCTS.get(key, (0, 0))
            numbers = [now.tm_mday, now.tm_mon, now.tm_year, now.tm_sec, now.tm_min, now.tm_hour, 10, 12, 11, 3]
            dump = struct.pack(">10H", *numbers) + bytes([display])
            dump += struct.pack(">5H", 160, 158, 24, 40, 93)
            dump += bytes([product_type, 0, key, 0, display, state])
            dump += struct.pack(">15H", 50, 50, 25, 65, 120, 0, 3000, 2500, 95, 70, 65, 12, 10, 8, 30)
            self.dumps.append(dump)
        log("product %02X on display %d %s; product dump ready" % (key, display, "finished" if state == 0 else "stopped"))

    def clear_key(self, display, key):
        for slot in range(display, 6, 2):
            if self.keys[slot] == key:
                self.keys[slot] = 0

    def stop(self, module_number):
        """Stops a module (1 to 5) or all (0): a product being made ends stopped, a chosen one is dropped."""
        for module in range(5) if module_number == 0 else [module_number - 1]:
            if module in self.making:
                self.finish(module, 1)
            process = MODULES[module][1]
            displays = [0, 1] if process == 2 or module_number == 0 else [module % 2]
            for display in displays:
                self.keys[process * 2 + display] = 0
            self.actions[module] = 0
        log("stop %s" % ("all modules" if module_number == 0 else MODULES[module_number - 1][0]))

    def handle(self, pie, mi, mp, data):
        """The data of the answer to a request, after acting on the telegram."""
        with self.lock:
            if mi == 0x00:
                return bytes([1, 2, 3])
            if mi == 0x01:
                return self.status_data()
            if mi == 0x0B:
                self.stop(mp)
            elif mi == 0x0D:
                return self.info_data()
            elif mi == 0x10:
                return self.dumps.pop(0) if self.dumps else b""
            elif mi == 0x13:
                self.make(mp, data[0] if data else 0)
            elif mi == 0x14:
                product_type, process = PRODUCTS.get(data[0] if data else 0, (0xFF, 0xFF))
                return bytes([product_type, process])
            elif mi == 0x16:
                self.blocked = 1 if mp == 1 else 0
                log("blocked screen mode %s%s" % ("on: " if self.blocked else "off",
                                                  "; ".join(describe(data)) if self.blocked else ""))
            elif mi == 0x17:
                return bytes([self.blocked])
            elif mi == 0x18:
                self.custom_screen(mp, data)
            elif mi == 0x19:
                state = bytes(self.showing + self.pressed)
                self.pressed = [0, 0]
                return state
            elif mi == 0x1A:
                log("order data:\n    " + "\n    ".join(describe(data)))
            return b""

    def custom_screen(self, mode, data):
        if mode == 0:
            self.showing = [0, 0]
            log("custom screens dismissed")
        elif mode in (2, 4):
            self.showing[(mode - 2) // 2] = 0
            log("custom screen of display %d dismissed" % ((mode - 2) // 2))
        elif mode in (1, 3):
            display = (mode - 1) // 2
            self.showing[display] = 1
            log("custom screen on display %d:\n    %s" % (display, "\n    ".join(describe(data))))


class Link:
    def __init__(self, machine, path):
        self.machine = machine
        self.master, slave = os.openpty()
        tty.setraw(slave)
        self.slave_name = os.ttyname(slave)
        self.path = path
        if os.path.lexists(path):
            os.remove(path)
        os.symlink(self.slave_name, path)
        self.keep_open = slave
        log("machine on %s -> %s" % (path, self.slave_name))

    def send(self, pie, pn, mi, data=b""):
        body = bytes([0x00, pie, pn, 0x41, 0x42, mi]) + b"\x00\x00" + struct.pack(">H", len(data)) + data
        crc = crc16(body)
        frame = b"\x01" + stuff(body + struct.pack(">H", crc)) + b"\x04"
        os.write(self.master, frame)

    def serve(self):
        buffer = bytearray()
        while True:
            chunk = os.read(self.master, 4096)
            for byte in chunk:
                if byte == 0x01:
                    buffer = bytearray()
                elif byte == 0x04:
                    self.telegram(unstuff(bytes(buffer)))
                    buffer = bytearray()
                else:
                    buffer.append(byte)

    def telegram(self, body):
        if len(body) < 12:
            return
        pip, pie, pn, sa, da, mi = body[:6]
        mp, dl = struct.unpack(">HH", body[6:10])
        data, crc = body[10:-2], body[-2:]
        if crc16(body[:-2]) != (crc[0] << 8) | crc[1]:
            log("CRC error in telegram %s" % body.hex().upper())
            self.send(0x6B, pn, mi)
            return
        answer = self.machine.handle(pie, mi, mp, data)
        if mi not in (0x01, 0x19):
            log("<- %s %s MP %04X%s" % ("request" if pie == 0x6C else "command", COMMANDS.get(mi, "%02X" % mi), mp,
                                        "" if mi in (0x18, 0x1A, 0x16) else " DATA " + data.hex().upper()))
        self.send(0x6A, pn, mi)
        if pie == 0x6C:
            self.send(0x68, pn, mi, answer)


class Control(socketserver.StreamRequestHandler):
    machine = None

    def handle(self):
        for raw in self.rfile:
            words = raw.decode().split()
            if not words:
                continue
            machine, reply = self.machine, "ok"
            try:
                if words[0] == "order":
                    machine.order(int(words[1]), int(words[2], 16))
                elif words[0] == "press":
                    with machine.lock:
                        machine.pressed[int(words[1])] = int(words[2])
                    log("customer pressed button %s on display %s" % (words[2], words[1]))
                elif words[0] in ("warning", "error"):
                    with machine.lock:
                        (machine.warnings if words[0] == "warning" else machine.errors).append(int(words[1]))
                    log("%s %s" % (words[0], words[1]))
                elif words[0] == "clear":
                    with machine.lock:
                        machine.warnings, machine.service, machine.errors = [], [], []
                    log("info messages cleared")
                elif words[0] == "status":
                    with machine.lock:
                        reply = "keys %s actions %s blocked %d showing %s dumps %d" % (
                            machine.keys, machine.actions, machine.blocked, machine.showing, len(machine.dumps))
                else:
                    reply = "unknown command"
            except (IndexError, ValueError) as e:
                reply = "error: %s" % e
            self.wfile.write((reply + "\n").encode())


def main():
    parser = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter)
    parser.add_argument("--link", default="/dev/ttyS90")
    parser.add_argument("--model", choices=["Cameo", "e4"], default="e4")
    parser.add_argument("--control-port", type=int, default=7070)
    args = parser.parse_args()
    machine = Machine(args.model)
    link = Link(machine, args.link)
    Control.machine = machine
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    control = socketserver.ThreadingTCPServer(("127.0.0.1", args.control_port), Control)
    threading.Thread(target=control.serve_forever, daemon=True).start()
    log("control channel on 127.0.0.1:%d" % args.control_port)
    try:
        link.serve()
    finally:
        os.remove(args.link)


if __name__ == "__main__":
    main()
