public class Steering {
	private static int mode;

	public Steering() {
	}

	public static void setMode(int i) {
		mode = i;
	}

	private static int limitToTarget(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		int speed = ball.speed;
		if (speed > MotionModes.getCost(track)) {
			speed -= FixedMath.mul(FixedMath.toFixed(500), gameContext.seconds);
			if (speed < MotionModes.getCost(track))
				speed = MotionModes.getCost(track);
		} else if (speed < MotionModes.getCost(track)) {
			speed += FixedMath.mul(MotionModes.getDamage(track), gameContext.seconds);
			if (speed > MotionModes.getCost(track))
				speed = MotionModes.getCost(track);
		}
		return speed;
	}

	public static void update(GameObject ball, FrameContext gameContext) {
		switch (mode) {
		case 0:
			steerMode0(ball, gameContext);
			break;

		case 1:
			steerMode1(ball, gameContext);
			break;

		case 2:
			steerMode2(ball, gameContext);
			break;
		}
	}

	private static void steerMode0(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		int speed = ball.speed;
		if (speed < 0) {
			speed += FixedMath.mul(MotionModes.getCooldown(track), gameContext.seconds);
			if (speed > MotionModes.getCost(track))
				speed = MotionModes.getCost(track);
			if (speed < -MotionModes.getSpeed(track))
				speed = -MotionModes.getSpeed(track);
		} else if (track.pusher == ball) {
			int hundred = FixedMath.toFixed(100);
			int threshold = FixedMath.div(FixedMath.toFixed(85), hundred);
			int limit = track.progress;
			if (limit >= threshold) {
				int blend = FixedMath.inverseLerp(threshold, 1024, limit);
				blend = 1024 - blend;
				int cost = MotionModes.getCost(track);
				int highSpeed = FixedMath.mul(cost, FixedMath.div(FixedMath.toFixed(70), hundred));
				int lowSpeed = FixedMath.mul(cost, FixedMath.div(FixedMath.toFixed(40), hundred));
				speed = FixedMath.lerp(lowSpeed, highSpeed, blend);
				if (speed > MotionModes.getCost(track))
					speed = MotionModes.getCost(track);
				if (speed < -MotionModes.getSpeed(track))
					speed = -MotionModes.getSpeed(track);
			} else{

					speed = limitToTarget(ball, gameContext);

			}
		} else {
			speed = limitToTarget(ball, gameContext);
		}
		if (track.progress <= 0 && speed < 0) {
			ball.speed = 0;
		} else {
			ball.speed = speed;
		}
	}

	private static void steerMode1(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		int speed = ball.speed;
		if (speed < 0)
			speed += FixedMath.mul(MotionModes.getCooldown(track), gameContext.seconds);
		else
			speed += FixedMath.mul(FixedMath.toFixed(5500), gameContext.seconds);
		if (speed > FixedMath.toFixed(150))
			speed = FixedMath.toFixed(150);
		if (speed < -MotionModes.getSpeed(track))
			speed = -MotionModes.getSpeed(track);
		if (track.progress <= 0 && speed < 0) {
			ball.speed = 0;
		} else {
			ball.speed = speed;
		}
	}

	private static void steerMode2(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		int speed = ball.speed;
		if (speed < 0)
			speed += FixedMath.mul(MotionModes.getCooldown(track), gameContext.seconds);
		else
			speed += FixedMath.mul(MotionModes.getDamage(track), gameContext.seconds);
		int maxSpeed = FixedMath.mul(MotionModes.getCost(track), FixedMath.toFixed(4));
		if (speed > maxSpeed)
			speed = maxSpeed;
		if (speed < -MotionModes.getSpeed(track))
			speed = -MotionModes.getSpeed(track);
		if (track.progress <= 0 && speed < 0) {
			ball.speed = 0;
		} else {
			ball.speed = speed;
		}
	}


}
