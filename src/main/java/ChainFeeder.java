public class ChainFeeder {
    private ColorPicker heuristics;
    private int lastTurn;
    private int budget;
    private int queueSize;
    private WaveDef wave;
    private Schedule randomizer;
    private int mode;
    private Position lastPos = new Position();
    private Position targetPos = new Position();
    private Position scratch = new Position();

    public ChainFeeder() {
        this.lastTurn = 0;
        this.queueSize = 0;
        this.wave = null;
        this.randomizer = new Schedule();
        this.heuristics = new ColorPicker();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSpeed() {
        return this.wave != null ? this.wave.originX : 153;
    }

    private boolean canTarget(Track track) {
        switch (this.mode) {
            case 1:
                return this.canTargetTimed(track);
            case 2:
                return this.canTargetSimple(track);
            case 3:
                return false;
            default:
                return this.canTargetDefault(track);
        }
    }

    private void assignTarget(Track track, int kind) {
        if (this.mode != 3) {
            this.assign(track, kind);
        }

    }

    public void update(FrameContext ctx) {
        switch (this.mode) {
            case 1:
                this.updateMode1(ctx);
                break;
            case 2:
                this.updateMode2(ctx);
            case 3:
                break;
            default:
                this.updateDefault(ctx);
        }

    }

    public void loadWave(WaveDef wave) {
        this.wave = wave;
        this.setMode(this.wave.id);
        this.lastTurn = 0;
        this.budget = 0;
        this.queueSize = this.wave.bytes.length;
        ColorScript rules = GameWorld.ruleDefs[this.wave.originY];
        if (this.wave.frameCount > 0) {
            this.randomizer.setIndex(this.wave.frameWidth);
            rules = GameWorld.ruleDefs[this.randomizer.getCurrentValue()];
        } else {
            this.randomizer.setIndex(-1);
        }

        this.heuristics.configure(rules, this.queueSize);
    }

    private int selectTile() {
        int index = this.heuristics.pickIndex(this.queueSize) - 1;
        return this.wave.bytes[index];
    }

    private void spawnNext() {
        ColorScript rules = GameWorld.ruleDefs[this.randomizer.advance(this.wave.frameWidth, this.wave.frameHeight)];
        this.heuristics.configure(rules, this.queueSize);
    }

    private boolean shouldSpawn() {
        switch (this.randomizer.getCurrentFirst()) {
            case 1:
                int score = ScoreHud.getScore();
                return this.randomizer.getCurrentSecond() < score;
            case 2:
                int count = this.randomizer.getCount();
                return this.randomizer.getCurrentSecond() < count;
            case 3:
                return this.heuristics.isReady();
            default:
                return false;
        }
    }

    private void tick(FrameContext ctx) {
        if (this.wave != null && this.wave.frameCount > 0) {
            this.randomizer.addCount(ctx.elapsed);
            if (this.shouldSpawn()) {
                this.spawnNext();
            }
        }

    }

    private boolean canTargetDefault(Track track) {
        if (ListUtil.isEmpty(track.owner)) {
            return true;
        } else {
            GameObject last = ListUtil.getPrevSprite(track.owner);
            if (-1 == last.segment) {
                return false;
            } else if (this.lastTurn < 17) {
                return true;
            } else if (this.budget <= 0) {
                return true;
            } else if (this.lastTurn % 17 == 0) {
                return false;
            } else {
                // Spawn only once the previous object has moved far enough away
                TrackMotion.getStartPoint(this.lastPos, track);
                Drawer.fillPosition(last, this.targetPos);
                FixedMath.difference(this.scratch, this.targetPos, this.lastPos);
                return FixedMath.sqrt(FixedMath.magnitude(this.scratch)) << 5 > last.radius * 2;
            }
        }
    }

    private void assign(Track track, int kind) {
        int tile = this.selectTile();
        this.heuristics.reset();
        int first = GameWorld.releaseFreeParticle();
        if (first != -1) {
            int second = GameWorld.releaseFreeParticle();
            if (second != -1) {
                if (first != second) {
                    int prevX = 0;
                    ListNode owner = track.owner;
                    ListNode prev = owner.prev;
                    if (prev != owner) {
                        prevX = prev.item.speed;
                    }

                    GameObject leader = GameWorld.getParticleData(first);
                    BallStates.resetShip(leader, track, tile, 16);
                    TrackMotion.attachNode(leader, track);
                    GameObject follower = GameWorld.getParticleData(second);
                    BallStates.resetShip(follower, track, tile, kind);
                    TrackMotion.attachNode(follower, track);
                    follower.speed = prevX;
                    ++this.lastTurn;
                    if (this.wave != null) {
                        this.budget = this.wave.height;
                    } else {
                        this.budget = 25000;
                    }
                } else {
                    GameObject ball = GameWorld.getParticleData(first);
                    ball.active = false;
                    GameWorld.addTransientData(ball);
                }
            } else {
                GameObject ball = GameWorld.getParticleData(first);
                ball.active = false;
                GameWorld.addTransientData(ball);
            }
        }

    }

    private void updateDefault(FrameContext ctx) {
        this.budget -= ctx.elapsed;
        if (this.canTarget(ctx.track)) {
            this.assignTarget(ctx.track, 0);
        }

        this.tick(ctx);
    }

    private boolean canTargetSimple(Track track) {
        if (ListUtil.isEmpty(track.owner)) {
            return true;
        } else {
            GameObject last = ListUtil.getPrevSprite(track.owner);
            if (-1 == last.segment) {
                return false;
            } else {
                TrackMotion.getStartPoint(this.lastPos, track);
                Drawer.fillPosition(last, this.targetPos);
                FixedMath.difference(this.scratch, this.lastPos, this.targetPos);
                return FixedMath.sqrt(FixedMath.magnitude(this.scratch)) << 5 > last.radius * 2;
            }
        }
    }

    private void updateMode2(FrameContext ctx) {
        Track track = ctx.track;
        if (this.canTarget(track)) {
            if (track.visible) {
                if (track.ready) {
                    if (track.progress > FixedMath.mul(track.feeder.getSpeed(), 614)) {
                        track.ready = false;
                        this.assignTarget(track, 0);
                    } else {
                        this.assignTarget(track, 2);
                    }
                } else {
                    this.assignTarget(track, 0);
                    if (FixedMath.mul(track.progress, FixedMath.toFixed(100)) < FixedMath.toFixed(10)) {
                        track.ready = true;
                    }
                }
            } else {
                this.assignTarget(track, 1);
            }
        }

        if (track.progress > this.wave.originX) {
            track.visible = true;
        }

        this.tick(ctx);
    }

    private boolean canTargetTimed(Track track) {
        if (ListUtil.isEmpty(track.owner)) {
            return true;
        } else {
            GameObject last = ListUtil.getPrevSprite(track.owner);
            if (-1 == last.segment) {
                return false;
            } else if (this.budget <= 0) {
                return true;
            } else if (this.wave != null && this.lastTurn % this.wave.width == 0) {
                return false;
            } else {
                TrackMotion.getStartPoint(this.lastPos, track);
                Drawer.fillPosition(last, this.targetPos);
                FixedMath.difference(this.scratch, this.targetPos, this.lastPos);
                return FixedMath.sqrt(FixedMath.magnitude(this.scratch)) << 5 > last.radius * 2;
            }
        }
    }

    private void updateMode1(FrameContext ctx) {
        this.budget -= ctx.elapsed;
        if (this.canTarget(ctx.track)) {
            this.assignTarget(ctx.track, 1);
        }

        this.tick(ctx);
    }
}
