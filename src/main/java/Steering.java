public class Steering {
	private static int mode;

	public Steering() {
	}

	public static void setMode(int i) {
		mode = i;
	}

	private static int limitToTarget(GameObject data, FrameContext gameContext) {
		Track gameWorld = gameContext.track;
		int speed = data.speed;
		if (speed > MotionModes.getCost(gameWorld)) {
			speed -= FixedMath.mul(FixedMath.toFixed(500), gameContext.seconds);
			if (speed < MotionModes.getCost(gameWorld))
				speed = MotionModes.getCost(gameWorld);
		} else if (speed < MotionModes.getCost(gameWorld)) {
			speed += FixedMath.mul(MotionModes.getDamage(gameWorld), gameContext.seconds);
			if (speed > MotionModes.getCost(gameWorld))
				speed = MotionModes.getCost(gameWorld);
		}
		return speed;
	}

	public static void update(GameObject data, FrameContext gameContext) {
		switch (mode) {
		case 0:
			steerMode0(data, gameContext);
			break;

		case 1:
			steerMode1(data, gameContext);
			break;

		case 2:
			steerMode2(data, gameContext);
			break;
		}
	}

	private static void steerMode0(GameObject data, FrameContext gameContext) {
		Track gameWorld = gameContext.track;
		int speed = data.speed;
		if (speed < 0) {
			speed += FixedMath.mul(MotionModes.getCooldown(gameWorld), gameContext.seconds);
			if (speed > MotionModes.getCost(gameWorld))
				speed = MotionModes.getCost(gameWorld);
			if (speed < -MotionModes.getSpeed(gameWorld))
				speed = -MotionModes.getSpeed(gameWorld);
		} else if (gameWorld.pusher == data) {
			int hundred = FixedMath.toFixed(100);
			int threshold = FixedMath.div(FixedMath.toFixed(85), hundred);
			int limit = gameWorld.progress;
			if (limit >= threshold) {
				int blend = FixedMath.inverseLerp(threshold, 1024, limit);
				blend = 1024 - blend;
				int cost = MotionModes.getCost(gameWorld);
				int highSpeed = FixedMath.mul(cost, FixedMath.div(FixedMath.toFixed(70), hundred));
				int lowSpeed = FixedMath.mul(cost, FixedMath.div(FixedMath.toFixed(40), hundred));
				speed = FixedMath.lerp(lowSpeed, highSpeed, blend);
				if (speed > MotionModes.getCost(gameWorld))
					speed = MotionModes.getCost(gameWorld);
				if (speed < -MotionModes.getSpeed(gameWorld))
					speed = -MotionModes.getSpeed(gameWorld);
			} else{

					speed = limitToTarget(data, gameContext);

			}
		} else {
			speed = limitToTarget(data, gameContext);
		}
		if (gameWorld.progress <= 0 && speed < 0) {
			data.speed = 0;
		} else {
			data.speed = speed;
		}
	}

	private static void steerMode1(GameObject data, FrameContext gameContext) {
		Track gameWorld = gameContext.track;
		int speed = data.speed;
		if (speed < 0)
			speed += FixedMath.mul(MotionModes.getCooldown(gameWorld), gameContext.seconds);
		else
			speed += FixedMath.mul(FixedMath.toFixed(5500), gameContext.seconds);
		if (speed > FixedMath.toFixed(150))
			speed = FixedMath.toFixed(150);
		if (speed < -MotionModes.getSpeed(gameWorld))
			speed = -MotionModes.getSpeed(gameWorld);
		if (gameWorld.progress <= 0 && speed < 0) {
			data.speed = 0;
		} else {
			data.speed = speed;
		}
	}

	private static void steerMode2(GameObject data, FrameContext gameContext) {
		Track gameWorld = gameContext.track;
		int speed = data.speed;
		if (speed < 0)
			speed += FixedMath.mul(MotionModes.getCooldown(gameWorld), gameContext.seconds);
		else
			speed += FixedMath.mul(MotionModes.getDamage(gameWorld), gameContext.seconds);
		int maxSpeed = FixedMath.mul(MotionModes.getCost(gameWorld), FixedMath.toFixed(4));
		if (speed > maxSpeed)
			speed = maxSpeed;
		if (speed < -MotionModes.getSpeed(gameWorld))
			speed = -MotionModes.getSpeed(gameWorld);
		if (gameWorld.progress <= 0 && speed < 0) {
			data.speed = 0;
		} else {
			data.speed = speed;
		}
	}


}
