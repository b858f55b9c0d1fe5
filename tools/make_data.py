#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources from the text sources in tools/data.

  python3 tools/make_data.py          write every file
  python3 tools/make_data.py --ids    also print every resource id written: "0xID kind /file"

Python 3 stdlib; the font sheet needs ImageMagick's `convert` and fonts-dejavu-core (Debian).
Formats: see the loaders (ResourceLoader, BitmapFont, GameWorld.readStructure, SceneLoader, TrackMotion).
"""
import math, os, re, struct, subprocess, sys, zlib

TOOLS = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(TOOLS, 'data')
OUT = os.path.join(TOOLS, '..', 'src', 'main', 'resources')
JAVA = os.path.join(TOOLS, '..', 'src', 'main', 'java')
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf'
FONT_PX = 11
STRING_PACK = 10                       # pack file "/a" holds the English strings
BALLS = ['e02020', '20c020', '2050f0', 'f0e020', 'b030e0', '20e0e0']   # the six ball colours
WORLDS = ['6a5a2a', '6a1c10']          # level-select background of worlds 2 and 3 (patches /15a-/15f)
TUNES = {0x1a2: 'C5 E5 G5 C6:2 G5 C6:3', 0x1a3: 'G4 C5 E5 G5:2 E5 C5:2',    # title, menu
         0x1a4: 'G4:2 F#4:2 F4:2 E4:4', 0x1a5: 'C5 E5 G5 E5 G5 C6:4'}        # lost, level done
IDS = []                               # (id, kind, file) of everything written


def lines(name):
    for line in open(os.path.join(DATA, name), encoding='utf-8'):
        if line.strip() and not line.startswith('#'):
            yield line.rstrip('\n')


def write(name, data, rid, kind):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)
    IDS.append((rid, kind, '/' + name))


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


# ---- PNG (indexed colour, PLTE right after IHDR so that palette patches land at byte 41)
def chunk(tag, data):
    return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))


def png(w, h, px, pal, alpha):
    raw = b''.join(b'\0' + bytes(px[y * w:(y + 1) * w]) for y in range(h))
    while alpha and alpha[-1] == 255:
        alpha = alpha[:-1]
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', b''.join(pal)) + (chunk(b'tRNS', bytes(alpha)) if alpha else b'')
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def rgb(s, f=1.0, mix=0.0):            # colour, darkened by f or mixed with white by mix
    return bytes(min(255, int((c * f) * (1 - mix) + 255 * mix)) for c in bytes.fromhex(s))


# Shared 6-entry palette of the patched images: 0 clear, 1 main, 2 shade, 3 light, 4 font, 5 font edge.
def pal6(c1='c0c0c0', c2='808080', c3='ffffff', font='f2b700'):
    return [rgb('000000'), rgb(c1), rgb(c2), rgb(c3), rgb(font), rgb(font)]


ALPHA6 = [0, 255, 255, 255, 255, 110]


def patch(pal):                        # new PLTE data + its CRC, written over the base PNG at 41
    data = b''.join(pal)
    return data + struct.pack('>I', zlib.crc32(b'PLTE' + data))


def shade(c):
    return rgb(c), rgb(c, 0.55), rgb(c, 1, 0.55)


ARGS = {'fill': 0, 'border': 1, 'rect': 4, 'disc': 3, 'ring': 4, 'tri': 6}


def inside(kind, a, x, y, w, h):
    if kind == 'fill':
        return True
    if kind == 'border':
        return x < a[0] or y < a[0] or x > w - a[0] or y > h - a[0]
    if kind == 'rect':
        return a[0] <= x < a[0] + a[2] and a[1] <= y < a[1] + a[3]
    if kind in ('disc', 'ring'):
        d = math.hypot(x - a[0], y - a[1])
        return d <= a[2] and (kind == 'disc' or d > a[2] - a[3])
    s = [(a[(2 * i + 2) % 6] - a[2 * i]) * (y - a[2 * i + 1]) - (a[(2 * i + 3) % 6] - a[2 * i + 1]) * (x - a[2 * i])
         for i in range(3)]
    return min(s) >= 0 or max(s) <= 0


def image(spec):
    t = spec.split()
    w, h, t = int(t[1]), int(t[2]), t[3:]
    base = t.pop(0)[4:].split(',') if t[0].startswith('pal=') else []
    px, pal, shapes = bytearray(w * h), [rgb('000000')], []
    while t:
        kind, n = t[0], ARGS[t[0]]
        shapes.append((kind, [float(v) for v in t[1:1 + n]], t[1 + n]))
        t = t[2 + n:]
    p6 = any(c.startswith('@') for _, _, c in shapes)
    for kind, a, c in shapes:
        if p6:
            i = int(c[1:])
        else:
            if rgb(c) not in pal:
                pal.append(rgb(c))
            i = pal.index(rgb(c))
        for y in range(h):
            for x in range(w):
                if inside(kind, a, x + .5, y + .5, w, h):
                    px[y * w + x] = i
    return png(w, h, px, pal6(*base) if p6 else pal, ALPHA6 if p6 else [0])


def images():
    for spec in lines('images.txt'):
        first, _, last = spec.split()[0].partition('-')
        for i in range(int(first, 16), int(last or first, 16) + 1):
            write('%x' % i, image(spec), 0x02000000 | i, 'image')
    for i, c in enumerate(BALLS):      # ball colour i; its font entries grey: /25a+/155 = disabled text
        write('%x' % (0x154 + i), patch([rgb('000000')] + list(shade(c)) + [rgb('808080')] * 2),
              0x04000154 + i, 'patch')
    for g in range(3):                 # page g of the level select in world 2 (/15a+2g) and 3 (/15b+2g)
        for m, c in enumerate(WORLDS):
            write('%x' % (0x15a + 2 * g + m), patch(pal6(*[v.hex() for v in shade(rgb(c, 1 + .2 * g).hex())])),
                  0x0400015a + 2 * g + m, 'patch')
    write('256', patch(pal6()), 0x04000256, 'patch')   # the font colour drawn everywhere


# ---- bitmap font: glyph sheet /25a (entries 4/5 of the shared palette) + descriptor /233
def font():
    chars = [chr(c) for c in range(33, 127)]
    esc = {'%': '%%', '\\': '\\\\', '@': '\\@'}
    cmd = ['convert', '-font', FONT, '-pointsize', str(FONT_PX)]
    log = subprocess.run(['convert', '-debug', 'annotate', 'xc:'] + cmd[1:] + sum(
        [['-annotate', '0', esc.get(c, c)] for c in chars + ['H H', 'HH']], []) + ['null:'],
        capture_output=True, text=True).stderr
    adv = [round(float(v)) for v in re.findall(r'origin: ([\d.]+),', log)]
    assert len(adv) == 96, 'convert gave %d glyph metrics' % len(adv)
    adv = [adv[-2] - adv[-1]] + adv[:-2]        # space (from "H H" - "HH"), then the glyphs
    cw, ch, cols = max(adv) + 4, 2 * FONT_PX, 16
    W, H = cols * cw, (len(chars) + cols - 1) // cols * ch
    grey = subprocess.run(cmd[:1] + ['-size', '%dx%d' % (W, H), 'xc:black'] + cmd[1:] + ['-fill', 'white'] + sum(
        [['-annotate', '+%d+%d' % (i % cols * cw + 2, i // cols * ch + FONT_PX + 2), esc.get(c, c)]
         for i, c in enumerate(chars)], []) + ['-depth', '8', 'gray:-'], capture_output=True, check=True).stdout
    glyphs = []                        # (char, x0, y0 rel. to baseline, w, h, pixels)
    for i, c in enumerate(chars):
        cx, cy = i % cols * cw, i // cols * ch
        ink = [(x, y) for y in range(ch) for x in range(cw) if grey[(cy + y) * W + cx + x] >= 60]
        x0, y0 = min(x for x, _ in ink), min(y for _, y in ink)
        w, h = max(x for x, _ in ink) - x0 + 1, max(y for _, y in ink) - y0 + 1
        glyphs.append((c, x0 - 2, y0 - FONT_PX - 2, w, h, [[grey[(cy + y0 + y) * W + cx + x0 + x] for x in range(w)]
                                                          for y in range(h)]))
    top = min(g[2] for g in glyphs) - 1
    lh = max(g[2] + g[4] for g in glyphs) - top + 1
    SW, x, y, rowh, place = 160, 0, 0, 0, []
    for g in glyphs:                   # shelf-pack the glyphs into the sheet
        if x + g[3] > SW:
            x, y, rowh = 0, y + rowh + 1, 0
        place.append((x, y))
        x, rowh = x + g[3] + 1, max(rowh, g[4])
    SH = y + rowh
    px = bytearray(SW * SH)
    desc = bytes(4) + struct.pack('>BBbbHH', -top, lh, 0, 0, len(glyphs), 1) + utf(''.join(chars))
    for (c, bx, by, w, h, rows), (x, y), a in zip(glyphs, place, adv[1:]):
        for j in range(h):
            for i in range(w):
                v = rows[j][i]
                px[(y + j) * SW + x + i] = 4 if v >= 150 else 5 if v >= 60 else 0
        desc += struct.pack('>hhbbbbbb', x, y, w, h, bx, by - top, a, 0)
    desc += utf(' ') + struct.pack('>bb', 0, adv[0])    # space: advance only
    write('25a', png(SW, SH, px, pal6(), ALPHA6), 0x0200025a, 'image')
    write('233', desc, 0x03000233, 'data')


# ---- packs: u16 flags(0x8000 sequential, 0x4000 wide), u16 count, u16 firstId, offsets, s32 end, entries
def pack(entries, first):
    n = len(entries)
    wide = 10 + 2 * n + sum(map(len, entries)) > 0xffff
    pos = 10 + (4 if wide else 2) * n
    offs = b''
    for e in entries:
        offs += struct.pack('>i' if wide else '>H', pos)
        pos += len(e)
    return struct.pack('>HHH', 0x8000 | (0x4000 if wide else 0), n, first) + offs + struct.pack('>i', pos) + b''.join(entries)


def ints(values):
    return struct.pack('>H', len(values)) + b''.join(struct.pack('>i', v) for v in values)


def strings():
    text = {}
    for line in lines('strings.txt'):
        k, v = line.split('=', 1)
        text[int(k, 16)] = v.replace('\\n', '\n').encode('ascii')
    lo, hi = min(text), max(text)
    data = pack([text.get(i, b'') for i in range(lo, hi + 1)], lo)
    assert len(data) < 8192, 'string pack over 8 KiB: InputStream.skip may fall short from a directory'
    write('%x' % STRING_PACK, data, None, 'pack')
    for i in sorted(text):
        IDS.append((0x21ff0000 | i, 'string', '/%x' % STRING_PACK))
    used = set(int(v) & 0x7fff for f in os.listdir(JAVA) if f.endswith('.java')
               for v in re.findall(r'\b5703\d{5}\b', open(os.path.join(JAVA, f)).read()))
    if used and used != set(text):
        print('strings.txt vs code: missing %s, unused %s' % (sorted(map(hex, used - set(text))),
                                                              sorted(map(hex, set(text) - used))))


def pack9():                           # int arrays 0x1ed, 0x1ee, 0x1f0 (ids to pre-load) and the index 0x1ef
    index = struct.pack('>iB', 0, 1) + utf('en') + utf('English') + struct.pack('>i', STRING_PACK)
    write('9', pack([ints([0x02000208, 0x02000234]), ints([0x0200020e]), index, ints([])], 0x1ed), None, 'pack')
    IDS.extend([(0x250901ed, 'ints', '/9'), (0x250901ee, 'ints', '/9'), (0x200901ef, 'index', '/9'),
                (0x250901f0, 'ints', '/9')])


# ---- levels: scene files /132+n-1, backgrounds /114+n-1, structure table /1cb
def path(points, r):                   # polyline with corners rounded by quadratic curves
    out = [points[0]]
    for a, p, b in zip(points, points[1:], points[2:]):
        la, lb = math.dist(a, p), math.dist(p, b)
        d = min(r, la / 2, lb / 2)
        s = (p[0] + (a[0] - p[0]) * d / la, p[1] + (a[1] - p[1]) * d / la)
        e = (p[0] + (b[0] - p[0]) * d / lb, p[1] + (b[1] - p[1]) * d / lb)
        for t in (0, .25, .5, .75, 1):
            out.append(tuple((1 - t) ** 2 * s[k] + 2 * t * (1 - t) * p[k] + t * t * e[k] for k in (0, 1)))
    out.append(points[-1])
    nodes, dist = [], 0.0
    for i, q in enumerate(out):
        if nodes and math.dist(q, out[i - 1]) < .2:
            continue
        if nodes:
            dist += math.dist(q, prev)
        nxt = next((o for o in out[i + 1:] if math.dist(o, q) >= .2), None)
        ang = math.degrees(math.atan2(nxt[1] - q[1], nxt[0] - q[0])) % 360 if nxt else nodes[-1][3] / 16
        nodes.append((round(q[0] * 16), round(q[1] * 16), round(dist * 16), round(ang * 16) % 5760))
        prev = q
    assert 3 <= len(nodes) <= 150 and dist < 2000, 'track: %d nodes, %d px' % (len(nodes), dist)
    return nodes


def pt(s):
    return tuple(float(v) for v in s.split(','))


def levels():
    scenes, stages, cur = {}, [], None
    for line in lines('levels.txt'):
        t = line.split('#')[0].split()
        if t[0] == 'scene':
            cur = scenes[int(t[1])] = {'tracks': [], 'chutes': [], 'walls': [], 'entries': [], 'bg': '000000', 'time': 0}
        elif t[0] == 'track':
            cur['tracks'].append(path([pt(p) for p in t[2:]], float(t[1].rstrip(':'))))
        elif t[0] == 'chute':
            cur['chutes'].append((pt(t[2]) + pt(t[3]), path([pt(p) for p in t[4:]], float(t[1].rstrip(':')))))
        elif t[0] == 'wall':
            cur['walls'].append(pt(t[1]) + pt(t[2]))
        elif t[0] in ('launcher', 'target'):
            cur['entries'].append((10 if t[0] == 'launcher' else 12,) + pt(t[1]))
        elif t[0] in ('bg', 'time'):
            cur[t[0]] = t[1]
        elif t[0] == 'stages':
            a, b = map(int, t[1].split('-'))
            k = t.index('colours')
            stages.append((a, b, [int(v) for v in t[2:k]], [int(v) for v in t[k + 1].split('-')],
                           [int(v) for v in t[k + 3].split(',')], int(t[k + 5])))
    order = sorted(scenes)
    for n in order:
        s = scenes[n]
        assert len(s['tracks']) + len(s['chutes']) <= 5 and len(s['walls']) <= 10 and len(s['entries']) <= 16
        assert any(e[0] == 10 for e in s['entries']), 'scene %d has no launcher' % n
        d = struct.pack('>7i', 0, 0, len(s['tracks']) + len(s['chutes']), len(s['walls']), len(s['entries']), 0, 0)
        for tr in s['tracks']:
            d += struct.pack('>4i', 30, 0, len(tr), 0) + b''.join(struct.pack('>4h', *node) for node in tr)
        for line, tr in s['chutes']:   # entrance posA, posB; posC (read, used by nothing) 0,0
            d += struct.pack('>10i', 31, 0, len(tr), 0, *[int(v * 1024) for v in line], 0, 0)
            d += b''.join(struct.pack('>4h', *node) for node in tr)
        for w in s['walls']:
            d += struct.pack('>8i', 20, 0, 0, 0, *[int(v * 1024) for v in w])
        for tag, x, y in s['entries']:
            d += struct.pack('>4i', tag, 0, int(x * 1024), int(y * 1024))
        write('%x' % (0x132 + n - 1), d, 0x03000132 + n - 1, 'data')
        write('%x' % (0x114 + n - 1), png(240, 320, bytearray(240 * 320), [rgb(s['bg'])], []),
              0x03000114 + n - 1, 'image')
    # bars (ball waves) 0..2 = 4..6 colours; regions 2b, 2b+1 use bar b; range 2b+t-1 = t tracks; range 6 = none
    body = b''.join(struct.pack('>5i', 120, n, n, 176, 208) for n in order)
    body += b''.join(struct.pack('>3i', 130, 2 * b, 2 * b + t - 1) for b in range(3) for t in (1, 2))
    body += struct.pack('>3i', 130, -1, -1)
    body += b''.join(struct.pack('>3i', 140, b, 0) for b in range(3) for _ in (0, 1))
    body += b''.join(struct.pack('>2i', 150, 0) + bytes(range(1, k + 1)) + bytes(8 - k)
                     + struct.pack('>5i', 1, 25000, 153, 0, 0) for k in (4, 5, 6))
    body += struct.pack('>4i', 170, 0, 0, 0)
    slots = []
    for a, b, cycle, (c0, c1), (score, step), par in stages:
        for i in range(b - a + 1):
            n = cycle[i % len(cycle)]
            k, tracks = c0 + (c1 - c0) * i // max(1, b - a), len(scenes[n]['tracks'])
            assert 4 <= k <= 6 and tracks <= 2, 'stages: 4-6 colours, scenes with 0-2 tracks'
            rng, limit = (2 * (k - 4) + tracks - 1, par) if tracks else (6, int(scenes[n]['time']))
            slots.append(a + i)
            body += struct.pack('>10i', 110, order.index(n), rng, -1, -1, -1, -1, 1024, score + step * i, limit << 10)
    assert slots == list(range(114)), 'stages must cover slots 0-113 in order'
    head = struct.pack('>13i', 0, 0, 0, 114, len(order), 7, 6, 3, 1, 0, 0, 0, 0)
    write('1cb', head + body, 0x030001cb, 'data')


# ---- sounds: standard MIDI files, format 0, 96 ticks per quarter, notes of an eighth times N
def midi(tune):
    ev = b''
    for note in tune.split():
        name, _, n = note.partition(':')
        key = 12 * (int(name[-1]) + 1) + 'C D EF G A B'.index(name[0]) + name.count('#')
        ticks = 48 * int(n or 1)
        vlq = bytes([ticks & 127])
        while ticks > 127:
            ticks >>= 7
            vlq = bytes([128 | ticks & 127]) + vlq
        ev += bytes([0, 0x90, key, 100]) + vlq + bytes([0x80, key, 0])
    ev += b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev


def main():
    os.makedirs(OUT, exist_ok=True)
    images()
    font()
    strings()
    pack9()
    levels()
    for i, tune in TUNES.items():
        write('%x' % i, midi(tune), 0x0b000000 | i, 'sound')
    if '--ids' in sys.argv:
        for rid, kind, name in IDS:
            if rid is not None:
                print('0x%08X %s %s' % (rid, kind, name))


if __name__ == '__main__':
    main()
