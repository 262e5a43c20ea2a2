#!/usr/bin/env python3
"""Writes the game's placeholder data: the sprite sheets (src/main/resources/bin/sprites.bin), the
map blocks (src/main/resources/bin/flyer.bin) and the plain placeholder images (src/main/assets).

Every image is one solid shape per part, in colours that tell the hero (blue), the towers (green),
the enemies (red), the shots and the effects (yellow, orange, purple) apart; a tower's level shows
as white pips on it and in the colour of its shots. Run from the project root:
python3 tools/make_data.py
"""
import os
import struct
import zlib

RES = "src/main/resources/bin"
ASSETS = "src/main/assets"
ACTIONS = 32


def png(name, w, h, parts):
    """parts: (x, y, w, h, rgba, shape) rectangles or ellipses drawn in order on a clear image."""
    px = [[(0, 0, 0, 0)] * w for _ in range(h)]
    for (x0, y0, pw, ph, c, shape) in parts:
        for y in range(y0, y0 + ph):
            for x in range(x0, x0 + pw):
                if shape == "circle":
                    dx = (x - x0 + 0.5) / pw * 2 - 1
                    dy = (y - y0 + 0.5) / ph * 2 - 1
                    if dx * dx + dy * dy > 1:
                        continue
                if shape == "ring":
                    dx = (x - x0 + 0.5) / pw * 2 - 1
                    dy = (y - y0 + 0.5) / ph * 2 - 1
                    if not 0.55 < dx * dx + dy * dy <= 1:
                        continue
                px[y][x] = c
    raw = b"".join(b"\0" + b"".join(bytes(c) for c in row) for row in px)

    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))
    with open(os.path.join(ASSETS, name), "wb") as f:
        f.write(data)


def rgba(hexcolor, a=255):
    return ((hexcolor >> 16) & 255, (hexcolor >> 8) & 255, hexcolor & 255, a)


def darker(c):
    return (c[0] * 2 // 3, c[1] * 2 // 3, c[2] * 2 // 3, c[3])


def sheet_kind(i):
    if i < 10:
        return "hero"
    if i < 17:
        return "effect"
    if i < 27:
        return "tower"
    if i >= 40:
        return "object"
    return "enemy"


# map objects: gate, switch, barrier, beacon, shrine or save point, status trigger
OBJECTS = {40: (32, 20, 0x909090), 41: (40, 10, 0xb040e0), 42: (40, 70, 0x8a5a2a), 43: (12, 24, 0x40e0e0),
           44: (24, 24, 0xf0f0f0), 45: (16, 16, 0xff80c0)}


def projectile_actions(i):
    kind = sheet_kind(i)
    if kind == "hero":
        return {7}
    if kind == "tower":
        return {9, 10, 11}
    if kind == "enemy":
        return set() if i in (30, 39) else {6}
    if kind == "object":
        return set()
    if i == 15:
        # loot: action 0 money, action 1 an item
        return {1}
    return set(range(ACTIONS))


def sheet_look(i):
    """(body w, h, colour, shot w, h, colour)"""
    kind = sheet_kind(i)
    if kind == "hero":
        return 40, 56, rgba(0x2060e0 + i * 0x000808), 8, 18, rgba(0x80d0ff)
    if kind == "tower":
        return 40, 60, rgba(0x20a040 + (i - 17) * 0x040400), 10, 10, rgba(0xe0f040)
    if kind == "enemy" and i == 39:
        # the hero's ally
        return 32, 40, rgba(0x20c0b0), 10, 10, rgba(0x108070)
    if kind == "enemy":
        return 32, 40, rgba(0xd02020 + (i - 27) * 0x000604), 10, 10, rgba(0x801010)
    if kind == "object":
        w, h, c = OBJECTS[i]
        return w, h, rgba(c), 8, 8, rgba(c)
    colours = {10: 0xff9020, 11: 0xb050e0, 12: 0x40e0e0, 13: 0xffd040, 14: 0xf0f0f0, 15: 0xffd040, 16: 0xf0f0f0}
    return 16, 16, rgba(colours[i]), 12, 12, rgba(colours[i])


BLAST = 160


def move_speed(i, a):
    # the hero's dash (state 9 plays action 0) and a soldier's lunge as he strikes (actions 7-11)
    if sheet_kind(i) == "hero" and a == 0:
        return 15
    if sheet_kind(i) == "enemy" and 7 <= a <= 11:
        return 4
    return 0


def blast_actions(i):
    # the skills' blasts on the effect atlas: a wide circle around the hero
    return {0, 1, 20} if i == 10 else set()


def sheet(i):
    bw, bh, bc, pw, ph, pc = sheet_look(i)
    shots = projectile_actions(i)
    blasts = blast_actions(i)
    tower = sheet_kind(i) == "tower"
    out = bytearray()
    s = lambda v: out.extend(struct.pack(">h", v))
    out_int = lambda v: out.extend(struct.pack(">i", v))
    # frame slots: one, the sheet's own image
    s(1)
    s(i)
    s(0)                     # sublistsA length
    out.extend(b"\0")        # substitutes
    # entries: frame id << 16 | module; a tower's sheet adds a level pip and the shots of levels
    # 1 and 2
    modules = 7 if tower else 4
    s(modules)
    for m in range(modules):
        out_int(i << 16 | m)

    def tile(entry, x, y):
        return (entry & 0x3ff) << 18 | (x & 0x1ff) << 9 | (y & 0x1ff)
    # parts (box indexes A and B, tiles): 0 body, 1 body stepping, 2 shot, 3 blast; on a tower's
    # sheet then the bodies with one pip, with two pips, and the shots of levels 1 and 2
    body, stepping = tile(0, -bw // 2, -bh), tile(2, -bw // 2, -bh)
    pips = [[], [tile(4, -3, -bh + 4)], [tile(4, -10, -bh + 4), tile(4, 4, -bh + 4)]]
    parts = [(0, [body]), (0, [stepping]), (1, [tile(1, -pw // 2, -ph // 2)]), (2, [tile(3, -BLAST // 2, -BLAST // 2)])]
    if tower:
        parts += [(0, [body] + pips[1]), (0, [stepping] + pips[1]), (0, [body] + pips[2]), (0, [stepping] + pips[2]),
                  (1, [tile(5, -pw // 2, -ph // 2)]), (1, [tile(6, -pw // 2, -ph // 2)])]
    s(len(parts))
    out.extend(bytes(b for box, _ in parts for b in (box, box)))
    out.extend(bytes(len(tiles) for _, tiles in parts))
    start = 0
    for _, tiles in parts:
        s(start)
        start += len(tiles)
    s(start)
    s(start)
    for _, tiles in parts:
        for t in tiles:
            out_int(t)
    # actions: two frames each
    s(ACTIONS)
    out.extend(bytes(ACTIONS))
    out.extend(bytes([2] * ACTIONS))
    for a in range(ACTIONS + 1):
        s(a * 4)
    s(ACTIONS * 2)
    for a in range(ACTIONS):
        # a tower's actions come in threes, one for each of its levels (0-11)
        level = a % 3 if tower and a < 12 else 0
        if a in blasts:
            frames = [(3, 3, 0), (3, 3, 0)]
        elif a in shots:
            shot = (2, 8, 9)[level]
            frames = [(shot, 2, 0), (shot, 2, 0)]
        else:
            # the second frame carries bit 0x10: the shot or blow is released on it; where the
            # action moves by its frames' speed, both carry it in bits 8-11
            speed = move_speed(i, a) << 8
            frames = [((0, 4, 6)[level], 3, speed), ((1, 5, 7)[level], 3, 0x10 | speed)]
        for part, ticks, flags in frames:
            s(part | ticks << 10)
            s(flags)
    # boxes {left, top, right, bottom}: 0 the body, 1 the shot, 2 the blast
    s(3)
    s(3)
    for _ in range(2):
        for v in (-bw // 2, -bh, bw // 2, 0, -pw // 2, -ph // 2, pw // 2, ph // 2, -BLAST // 2, -BLAST // 2, BLAST // 2, BLAST // 2):
            s(v)
    s(0)
    # the image: body, shot, body stepping, and on the effect atlas a blast; on a tower's sheet a
    # white pip and the shots of levels 1 (orange) and 2 (purple)
    name = "sheet%02d.png" % i
    bx = bw + pw + bw
    if i == 15:
        png(name, bx, bh, [(0, 0, bw, bh, rgba(0xffd040), "circle"), (bw, 0, pw, ph, rgba(0x40e060), "circle"),
                           (bw + pw, 0, bw, bh, rgba(0xffd040), "circle")])
    elif blasts:
        png(name, bx + BLAST, BLAST, [(0, 0, bw, bh, bc, "rect"), (bw, 0, pw, ph, pc, "circle"),
                                      (bw + pw, 0, bw, bh, darker(bc), "rect"), (bx, 0, BLAST, BLAST, rgba(0xff9020, 160), "ring")])
    elif tower:
        png(name, bx + 6 + 2 * pw, bh, [(0, 0, bw, bh, bc, "rect"), (bw, 0, pw, ph, pc, "circle"), (bw + pw, 0, bw, bh, darker(bc), "rect"),
                                        (bx, 0, 6, 6, rgba(0xffffff), "rect"), (bx + 6, 0, pw, ph, rgba(0xff9020), "circle"),
                                        (bx + 6 + pw, 0, pw, ph, rgba(0xd050f0), "circle")])
    else:
        png(name, bx, max(bh, ph), [(0, 0, bw, bh, bc, "rect"), (bw, 0, pw, ph, pc, "circle"),
                                    (bw + pw, 0, bw, bh, darker(bc), "rect")])
    modules = [(0, 0, bw, bh), (bw, 0, pw, ph), (bw + pw, 0, bw, bh), (bx, 0, BLAST, BLAST) if blasts else (0, 0, bw, bh)]
    if tower:
        modules += [(bx, 0, 6, 6), (bx + 6, 0, pw, ph), (bx + 6 + pw, 0, pw, ph)]
    return bytes(out), name, modules


def sprites():
    count = 46
    data = bytearray(struct.pack(">h", count))
    frames = []
    for i in range(count):
        body, name, modules = sheet(i)
        data.extend(body)
        frames.append((name, modules))
    data.extend(struct.pack(">h", len(frames)))
    for name, modules in frames:
        encoded = name.encode()
        data.extend(struct.pack(">H", len(encoded)) + encoded)
        data.extend(struct.pack(">h", len(modules)))
        for m in modules:
            data.extend(struct.pack(">hhhh", *m))
    with open(os.path.join(RES, "sprites.bin"), "wb") as f:
        f.write(data)


def flyer():
    out = bytearray()
    s = lambda v: out.extend(struct.pack(">h", v))

    def blocks(stages):
        # a count of stages, then each stage's row count and rows of shorts
        s(len(stages))
        for rows in stages:
            s(len(rows))
            for r in rows:
                for v in r:
                    s(v)
    # 1 placements per stage: {template, x, y}
    spawns = [[(1, 120, 640), (2, 360, 640), (7, 160, 200), (7, 320, 200), (12, 240, 744), (22, -20, 400)],
              [(1, 120, 640), (2, 360, 640), (3, 240, 600), (7, 240, 240), (11, 240, 560), (13, 60, 560), (14, 40, 100),
               (15, 440, 100), (16, 240, 700), (17, 420, 400), (18, 160, 320), (19, 80, 770), (20, 350, 770), (23, 240, 400),
               (24, 240, 600), (25, 240, 150), (27, 400, 300)],
              [(1, 120, 640), (2, 360, 640), (10, 240, 90)]]
    blocks(spawns)
    # 2 tile rows (14 shorts): none yet
    s(0)
    # 3 collision rectangles per stage: {x, y, w, h, code}
    rects = [[(0, 700, 40, 100, 1), (440, 700, 40, 100, 1)]] * 3
    blocks(rects)
    # 4 paths of the cutscenes, 9 bytes an entry: time, action, 0, x, y (shorts), event bits
    # (1 face right, 2 or 4 hide, 8 the end); stored as a count of byte pairs
    paths = [[(0, 0, -20, 400, 1), (20, 0, 240, 400, 1), (30, 0, 240, 400, 1), (31, 0, 240, 400, 8)]]
    s(len(paths))
    for entries in paths:
        data = b"".join(struct.pack(">hbbhhb", t, a, 0, x, y, e) for (t, a, x, y, e) in entries)
        s(len(data) // 2)
        out.extend(data)
    # 5 zones: none
    s(0)
    with open(os.path.join(RES, "flyer.bin"), "wb") as f:
        f.write(out)


def images():
    png("hpbar.png", 40, 6, [(0, 0, 40, 6, rgba(0x40e040), "rect")])
    png("hpbar_bg.png", 40, 6, [(0, 0, 40, 6, rgba(0x402020), "rect")])
    # digit strips "0123456789-": one block per glyph
    for name, c in (("digits_red.png", 0xff4040), ("digits_gold.png", 0xffd040)):
        png(name, 110, 14, [(k * 10 + 1, 0, 8, 14, rgba(c), "rect") for k in range(11)])
    for name, c in (("aura_a.png", 0x40a0ff), ("aura_b.png", 0xa040ff), ("aura_c.png", 0x80e0ff), ("aura_d.png", 0xe080ff)):
        png(name, 48, 48, [(0, 0, 48, 48, rgba(c, 200), "ring")])
    for name, c in (("fire.png", 0xff6020), ("trail.png", 0xffe080), ("spark.png", 0xffffff), ("smoke.png", 0x808080)):
        png(name, 16, 16, [(0, 0, 16, 16, rgba(c, 220), "circle")])
    png("combo.png", 80, 24, [(0, 0, 80, 24, rgba(0xff9020), "rect")])
    # buttons: the normal half, then the pressed half
    png("button.png", 240, 48, [(0, 0, 120, 48, rgba(0x3060c0), "rect"), (120, 0, 120, 48, rgba(0x90b0ff), "rect")])
    png("win.png", 240, 80, [(0, 0, 240, 80, rgba(0xe0b020), "rect")])
    png("skill_button.png", 88, 44, [(0, 0, 44, 44, rgba(0xc06020), "circle"), (44, 0, 44, 44, rgba(0xffb070), "circle")])
    png("menu_button.png", 112, 28, [(0, 0, 56, 28, rgba(0x3060c0), "rect"), (56, 0, 56, 28, rgba(0x90b0ff), "rect")])
    png("panel.png", 400, 600, [(0, 0, 400, 600, rgba(0x182848, 235), "rect")])
    png("skill.png", 32, 32, [(0, 0, 32, 32, rgba(0xff9020), "circle")])
    png("dot.png", 16, 16, [(3, 3, 10, 10, rgba(0x808080), "circle")])
    png("dot_on.png", 16, 16, [(2, 2, 12, 12, rgba(0xffd040), "circle")])
    png("lose.png", 240, 80, [(0, 0, 240, 80, rgba(0x606060), "rect")])


if __name__ == "__main__":
    os.makedirs(RES, exist_ok=True)
    os.makedirs(ASSETS, exist_ok=True)
    sprites()
    flyer()
    images()
