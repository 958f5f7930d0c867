import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameplayScreen extends GameCanvas {

	public GameplayScreen(GameMIDlet midlet) {
		super(midlet);
	}

	Sprite[] planeSprites = new Sprite[3];
	Sprite[] superPlaneSprites = new Sprite[3];
	Sprite[] enemySprites = new Sprite[14];


	Sprite[] bulletSprites = new Sprite[13];

	Sprite[] itemSprites = new Sprite[5];
	Sprite burstEffect, hurtEffect;
	Image digitImage;
	Image hpFrameImage, bombImage;
	int[][] bgOffsets = new int[3][3];
	boolean layerTwoOnTop = false;
	short spawnDelay = 0;
	byte waveIndex = 0;
	boolean spawningWave = true;
	byte[][] spawnTimers = null;
	byte spawnedCount = 0;
	byte waveSpawnTotal = 0;
	byte waveGroupCount = 0;
	byte endDelay = 30;
	int[][] explosionOffsets = new int[20][2];

	public final void paint(Graphics graphics) {

		try {
			graphics.setClip(0, 0, 176, 208);
			graphics.setFont(font);
			switch (getState()) {
			case 11:
				drawCover(graphics);
				break;
			case 8:

				drawHelpTabs(graphics);

				break;
			case 7:
				drawStageIntro(graphics);
				break;
			case 3:
				drawLogo(graphics);
				break;
			case 13:
				drawTransition(graphics);

				break;
			case 4:
				drawTitleScreen(graphics);
				break;
			case 2:
				drawLoading(graphics);
				break;

			case 5:
				drawPlaying(graphics);
				break;
			case 6:

				drawBackdrop(graphics);

				break;
			case 16:
				drawGameOver(graphics);
				break;
			case 12:
				drawWin(graphics);

				break;
			case 9:
				drawOptions(graphics);
				break;
			case 17:
				// pause page
				drawPause(graphics);
				break;
			case 14:
				drawRanking(graphics);
				break;
			case 15:
				drawNameEntry(graphics);
				break;
			case 21:
				drawSmsNotice(graphics);
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Clearing in finally means a press is seen by one frame only, even if drawing throws.
			keyUp = 0; // clear all key flags
		}
		graphics.setColor(0);
		graphics.setClip(0, 0, getWidth(), getHeight());
		// Everything outside the fixed 176x208 play area is painted black on larger screens.
		graphics.fillRect(176, 0, getWidth() - 176, getHeight());
		graphics.fillRect(0, 208, 176, getHeight() - 208);
	}

	private void drawLoading(Graphics graphics) {
		if (resourcesLoaded) {
			loadStep = 0;

			newGame();
			hintTimer = 5;
			setState((byte) 7);

			return;
		}
		// Each frame loads the next resource group. Group 10 sets resourcesLoaded, which moves on to
		// the stage intro on the following frame.
		loadResources(loadStep++);

		graphics.setColor(0xaaaaaa);
		graphics.fillRect(0, 170, 176, 14);
		graphics.setColor(0xaaa);
		graphics.fillRect(loadStep * 14, 172, 10, 10);
		graphics.fillRect(loadStep * 14 - 15, 172, 10, 10);
		graphics.fillRect(loadStep * 14 - 30, 172, 10, 10);
		drawScrollingBackground(graphics, false);
		graphics.setColor(0xffffff);
		// The progress bar stops growing at 100 px (10 ticks).
		graphics.fillRect(38, 100, (loadStep > 10 ? 10 : loadStep) * 10, 5);

	}

	private void drawBackdrop(Graphics graphics) {
		drawBackgrounds(graphics);
	}

	private void drawPause(Graphics graphics) {
		// Pause dialog box

		if (isPressed((byte) 17)) {
			setState((byte) 4);
			menuIndex = 1;
		}
		else if (isPressed((byte) 18)) {
			setState((byte) 5);
		}
		clearKeys();
		graphics.setColor(0xffffff);

		graphics.fillRect(50, 60, 76, 25);
		graphics.fillRect(0, 189, 176, 1);
		graphics.setColor(0xbbbbbb);
		graphics.fillRect(0, 190, 176, 18);
		graphics.setColor(0x0);
		if (frameTick % 2 == 0)
			graphics.drawString("暂停中", 88, 66, 17);
		graphics.drawString("退出", 0, 206, 36);
		graphics.drawString("继续", 176, 206, 40);

	}

	private void drawGameOver(Graphics graphics) {
		if (hintTimer == 5) {
			graphics.setColor(0x0);
			graphics.fillRect(0, 0, 176, 208);
			graphics.drawImage(loadImage("/gameover.png"), 88, 104, 17);
			if (score > nums_rank[4]) {
				graphics.setColor(0x00ff00);
			}
			else {
				graphics.setColor(0xffff00);
			}
		}
		// Keys are ignored until hintTimer reaches 0, so a held press cannot skip the screen.
		if (hintTimer > 0)
			hintTimer--;
		if (hintTimer == 0 && keyUp != 0) {
			stage = 0;
			// A score above nums_rank[4] qualifies for name entry.
			if (score > nums_rank[4]) {
				setState((byte) 15);
			}
			else {
				setState((byte) 4);
			}
			menuIndex = 0;

			hintTimer = 5;

			return;
		}
		if (hintTimer == 1) {
			graphics.setColor(0x00ff00);
			graphics.drawString(GameData.getLabel(11), 88, 190, 17);
		}
	}

	private void drawStageIntro(Graphics graphics) {
		// The intro text is drawn only on the first frame (hintTimer 5). Any key then starts the
		// stage.
		if (hintTimer == 5) {
			clearLayers();
			graphics.setColor(0x0);
			graphics.fillRect(0, 0, 176, 208);
			graphics.setColor(0xffffff);

			switch (stage) {
			case 0:
				graphics.setColor(0xffffff);
				graphics.drawString("第一关：隐秘现世", 88, 20, 17);
				graphics.drawString("在神秘的水下工厂", 88, 40, 17);
				graphics.drawString("中，孕育着一个可", 88, 60, 17);
				graphics.drawString("以终结德军统治地", 88, 80, 17);
				graphics.drawString("位的“生命”今天", 88, 100, 17);
				graphics.drawString("它终于现世了……", 88, 120, 17);
				break;
			case 1:
				graphics.setColor(0xffffff);
				graphics.drawString("第二关：潜入深海", 88, 20, 17);
				graphics.drawString("在漫无边际的深海", 88, 40, 17);
				graphics.drawString("中，胜者永远是孤", 88, 60, 17);
				graphics.drawString("独的，我们要等待", 88, 80, 17);
				graphics.drawString("消息，等待给敌人", 88, 100, 17);
				graphics.drawString("致命一击的命令…", 88, 120, 17);
				break;
			case 2:
				graphics.setColor(0xffffff);
				graphics.drawString("第三关：狙击总部", 88, 20, 17);
				graphics.drawString("敌人的总部果然重", 88, 40, 17);
				graphics.drawString("兵重重，狭路相逢", 88, 60, 17);
				graphics.drawString("勇者胜，就是牺牲", 88, 80, 17);
				graphics.drawString("也要倒在进攻的路", 88, 100, 17);
				graphics.drawString("上，冲锋吧，勇士！", 88, 120, 17);
				break;
			default:
				break;
			}
		}
		hintTimer--;
		if (keyUp != 0 || keyFlag != 0) {
			stage++;
			startStage();
			setState((byte) 5);
			hintTimer = 5;
		}
	}

	private void drawWin(Graphics graphics) {
		if (hintTimer == 5) {
			graphics.setColor(0x0);
			graphics.fillRect(0, 0, 176, 208);
			graphics.drawImage(loadImage("/win.png"), 88, 104, 17);
			if (score > nums_rank[4]) {
				graphics.setColor(0x00ff00);
			}
			else {
				graphics.setColor(0xffff00);
			}
		}
		if (hintTimer > 0)
			hintTimer--;
		if (hintTimer == 0 && keyUp != 0) {
			stage = 0;
			if (score > nums_rank[4]) {
				setState((byte) 15);
			}
			else {
				setState((byte) 4);
			}
			menuIndex = 0;

			hintTimer = 5;

			return;
		}
		if (hintTimer == 1) {
			graphics.setColor(0x00ff00);
			graphics.drawString(GameData.getLabel(11), 88, 190, 17);
		}
	}

	private void newGame() {
		gameInProgress = true;
		player = new EnemyUnit(-20, 80);
		lives = 3;
		score = 0;
		// stage is set one below firstStage because the intro increments it before the stage
		// loads.
		stage = (byte) (GameData.firstStage - 1);

	}

	private void startStage() {

		isBossComing = false;
		// player.hurtTimer drives blinking while it counts down. The player is put at (-20, 80) px
		// in state 5 so it flies in.
		player.hurtTimer = 40;
		player.x = -2000;
		player.y = 8000;
		alive = false;
		pickupCount = 0;
		enemyCount = 0;
		enemyBulletCount = 0;
		bulletCount = 0;
		waveIndex = 0;
		endDelay = 15;
		player.state = 5;
		bombTimer = 0;
		for (int i = 0; i < enemies.length; i++) {
			enemies[i] = null;
		}
		for (int i = 0; i < enemyBullets.length; i++) {
			enemyBullets[i] = null;
		}
		for (int i = 0; i < bullets.length; i++) {
			bullets[i] = null;
		}
		for (int i = 0; i < pickups.length; i++) {
			pickups[i] = null;
		}
		mapData = GameData.getMapData(stage);
		byte maxLength = 0;
		for (int i = 0; i < mapData.length; i++) {
			if (mapData[i].length > maxLength)
				maxLength = (byte) mapData[i].length;
		}
		// Rows are indexed by group number up to the longest wave's row count, so startWave can
		// fill spawnTimers[i] for every group of any wave in the stage.
		spawnTimers = new byte[maxLength][3];
		startWave(waveIndex);
		loadStageLayers();
		loadBossSprites();
	}

	private void loadBossSprites() {
		// Dropping the old references first lets the previous stage's images be collected before
		// the new ones are allocated.
		enemySprites[11] = null;
		enemySprites[12] = null;
		enemySprites[13] = null;
		enemySprites[11] = new Sprite("/enemy11.png", 1, 29, 21, true, 50, -3);
		enemySprites[12] = new Sprite("/enemy12.png", 1, 37, 32, true, 60, 5);
		enemySprites[13] = new Sprite("/enemy13.png", 1, 40, 24, true, 65, -6);

	}

	private void loadStageLayers() {
		// Stage is 1-based while playing, because the stage intro increments it before this runs,
		// so layerData row stage - 1 belongs to the current stage. The row holds the
		// layer-two-on-top flag, then a y offset and a scroll speed for each of the three layers.
		layerTwoOnTop = GameData.layerData[stage - 1][0] == 1;
		bgOffsets[0][0] = 0;
		bgOffsets[0][1] = GameData.layerData[stage - 1][1];
		bgOffsets[0][2] = GameData.layerData[stage - 1][2];
		bgOffsets[1][0] = 0;
		bgOffsets[1][1] = GameData.layerData[stage - 1][3];
		bgOffsets[1][2] = GameData.layerData[stage - 1][4];
		bgOffsets[2][0] = 0;
		bgOffsets[2][1] = GameData.layerData[stage - 1][5];
		bgOffsets[2][2] = GameData.layerData[stage - 1][6];

		loadLayers();

	}

	private void startWave(byte wave) {
		spawningWave = true;
		spawnedCount = 0;
		waveGroupCount = (byte) mapData[wave].length;
		waveSpawnTotal = 0;
		for (int i = 1; i < waveGroupCount; i++) {
			waveSpawnTotal += mapData[wave][i][1];
		}
		// Row 0 of a wave holds only the start delay. Each later row is a group: [0] pattern, [1] how
		// many to spawn, [2] unit kind (pattern and kind go to addEnemy), and an optional [3] first
		// delay in tens of frames (3 gives 30 frames).
		spawnDelay = (short) mapData[wave][0][0];
		for (int i = 1; i < waveGroupCount; i++) {
			if (mapData[wave][i].length == 4) // group has a custom delay override
				spawnTimers[i][0] = (byte) (mapData[wave][i][3] * 10);
			else
				spawnTimers[i][0] = 0;
			// Column 1 is the reload interval for the group's kind, and column 2 counts how many
			// of the group have spawned so far.
			spawnTimers[i][1] = getSpawnInterval(mapData[wave][i][0]);
			spawnTimers[i][2] = 0;
		}
	}

	private void loadResources(int group) {
		switch (group) {

		case 0:
			planeSprites[0] = new Sprite("/plane.png", 1, 25, 26, true, -26, -6);
			superPlaneSprites[0] = new Sprite("/superplane.png", 1, 25, 26, true, -26, -6);
			// The other two forms have no art of their own and share these sprites.
			planeSprites[1] = planeSprites[2] = planeSprites[0];
			superPlaneSprites[1] = superPlaneSprites[2] = superPlaneSprites[0];

			break;
		case 1:
			digitImage = loadImage("/num.png");
			flameSprites[0] = new Sprite("/fire0.png", 3, 23, 0);
			flameSprites[1] = new Sprite("/fire1.png", 3, 23, 0);

			break;

		case 2:
			enemySprites[0] = new Sprite("/enemy0.png", 1, 7, 10, true, 34, -1);
			enemySprites[1] = new Sprite("/enemy1.png", 1, 19, 14, true, 38, -2);
			enemySprites[2] = new Sprite("/enemy2.png", 1, 20, 14, true, 44, -2);
			enemySprites[3] = new Sprite("/enemy3.png", 1, 16, 15, true, 42, -2);
			enemySprites[4] = new Sprite("/enemy4.png", 1, 16, 14, true, 42, -2);

			break;
		case 3:

			enemySprites[5] = new Sprite("/enemy5.png", 1, 26, 24, true, 46, -2);
			enemySprites[8] = new Sprite("/enemy8.png", 1, 24, 17, true, 50, -2);

			break;

		case 4:
			bulletSprites[3] = new Sprite("/missile0.png", 2, 32, 3);
			bulletSprites[4] = new Sprite("/missile1.png", 2, 41, 3);
			bulletSprites[5] = new Sprite("/missile2.png", 2, 51, 4);

			break;
		case 5:
			// shots
			bulletSprites[6] = new Sprite("/gun1.png", 2, 7, 3);
			bulletSprites[7] = new Sprite("/gun2.png", 2, 5, 4);
			bulletSprites[8] = new Sprite("/gun3.png", 2, 12, 5);
			bulletSprites[9] = new Sprite("/gun4.png", 2, 4, 6);
			bulletSprites[10] = new Sprite("/gun5.png", 2, 10, 2);

			break;

		case 6:
			itemSprites[0] = new Sprite("/addhp.png", 2, 8, 8);
			itemSprites[1] = new Sprite("/addbomb.png", 3, 4, 8);
			itemSprites[2] = new Sprite("/addfire.png", 2, 7, 7);
			itemSprites[3] = new Sprite("/addbigscore.png", 4, 14, 14);
			itemSprites[4] = new Sprite("/addsmallscore.png", 4, 7, 14);

			break;
		case 7:
			// explosion sprites
			burstEffect = new Sprite("/burst.png", 5, 32, 24);
			hurtEffect = new Sprite("/hurt.png", 4, 9, 17);
			hpFrameImage = GameCanvas.loadImage("/hpframe.png");
			bombImage = GameCanvas.loadImage("/havebomb.png");

			break;
		case 8:

			break;
		case 9:

			break;
		case 10:

			resourcesLoaded = true;
			break;
		default:
			break;
		}

	}

	private void drawPlaying(Graphics graphics) {
		if (handlePlayInput()) {
			return;
		}

		if (musicOn) {

			playMusic();
		}

		updateShots();

		updateEnemies();

		if (updatePlayer()) {
			return;

		}
		updatePickups();
		drawBackgrounds(graphics);
		drawPickups(graphics);
		drawEnemies(graphics);
		drawPlayer(graphics);
		drawShots(graphics);
		if (layerTwoOnTop) { // third layer drawn above everything else
			graphics.setClip(0, 0, 176, 208);
			drawScrollLayer(graphics, 2);
		}
		// hud
		drawHud(graphics);

	}

	private boolean handlePlayInput() {
		if (keyUp == 0) {

			return false;

		}
		// True is returned only when the state changes, so drawPlaying stops before updating or
		// drawing the abandoned frame.
		if (consumePress((byte) 17)) {
			setState((byte) 4);
			menuIndex = 1;
			return true;
		}
		else if (consumePress((byte) 18)) {
			setState((byte) 17);
			return true;
		} // game pause
		else if (player.state == 4 && consumePress((byte) 9)) {

			// A new bomb is refused while the previous blast (bombTimer) is still running.
			if (bombTimer == 0 && bombs > 0) {
				bombs--;
				bombTimer = 10;
				placeBombBlasts();
				System.out.println(bombs);
				return false;
			}
			return false;
		} // game bomb
		else {
			return false;
		}
	}

	private void placeBombBlasts() {

		// There are 20 blasts, each with x in the first 20 px and y in its own 10 px band (row i
		// uses i*10 to i*10+10), so together they span 200 px of height.
		explosionOffsets[0][0] = randomRange(0, 20);
		explosionOffsets[0][1] = randomRange(0, 10);
		explosionOffsets[1][0] = randomRange(0, 20);
		explosionOffsets[1][1] = randomRange(10, 20);
		explosionOffsets[2][0] = randomRange(0, 20);
		explosionOffsets[2][1] = randomRange(20, 30);
		explosionOffsets[3][0] = randomRange(0, 20);
		explosionOffsets[3][1] = randomRange(30, 40);
		explosionOffsets[4][0] = randomRange(0, 20);
		explosionOffsets[4][1] = randomRange(40, 50);
		explosionOffsets[5][0] = randomRange(0, 20);
		explosionOffsets[5][1] = randomRange(50, 60);
		explosionOffsets[6][0] = randomRange(0, 20);
		explosionOffsets[6][1] = randomRange(60, 70);
		explosionOffsets[7][0] = randomRange(0, 20);
		explosionOffsets[7][1] = randomRange(70, 80);
		explosionOffsets[8][0] = randomRange(0, 20);
		explosionOffsets[8][1] = randomRange(80, 90);
		explosionOffsets[9][0] = randomRange(0, 20);
		explosionOffsets[9][1] = randomRange(90, 100);
		explosionOffsets[10][0] = randomRange(0, 20);
		explosionOffsets[10][1] = randomRange(100, 110);
		explosionOffsets[11][0] = randomRange(0, 20);
		explosionOffsets[11][1] = randomRange(110, 120);
		explosionOffsets[12][0] = randomRange(0, 20);
		explosionOffsets[12][1] = randomRange(120, 130);
		explosionOffsets[13][0] = randomRange(0, 20);
		explosionOffsets[13][1] = randomRange(130, 140);
		explosionOffsets[14][0] = randomRange(0, 20);
		explosionOffsets[14][1] = randomRange(140, 150);
		explosionOffsets[15][0] = randomRange(0, 20);
		explosionOffsets[15][1] = randomRange(150, 160);
		explosionOffsets[16][0] = randomRange(0, 20);
		explosionOffsets[16][1] = randomRange(160, 170);
		explosionOffsets[17][0] = randomRange(0, 20);
		explosionOffsets[17][1] = randomRange(170, 180);
		explosionOffsets[18][0] = randomRange(0, 20);
		explosionOffsets[18][1] = randomRange(180, 190);
		explosionOffsets[19][0] = randomRange(0, 20);
		explosionOffsets[19][1] = randomRange(190, 200);

	}

	/**
	 * Logic processing - player control
	 * 
	 * @return boolean true: stop processing this frame
	 */
	private boolean updatePlayer() {
		boolean ended = false;

		if (fireCooldown > 0)
			fireCooldown--;
		if (player.hurtTimer > 0)
			player.hurtTimer--;

		switch (player.state) {
		case 5:
			if (bombTimer > 0) {
				bombTimer--;
			}
			if (alive) {
				alive = false;

			}
			// Positions are in hundredths of a pixel, so this moves 5 px per frame. At stage start
			// (endDelay above 0) control is handed over past 60 px. At stage end the player leaves
			// past 196 px, which leads to the next intro, or to the win screen once stage reaches
			// lastStage.
			player.x += 5 * 100;
			if (endDelay == 0) {
				if (player.x > 196 * 100) {
					startTransition(stage < GameData.lastStage ? (byte) 7 : (byte) 12);
					ended = true;
					break;
				}
			}
			else {
				if (player.x > 60 * 100)
					player.state = 4;
			}
			break;
		case 0:
			// A dead player waits respawnDelay frames. Then a life is spent, and game over
			// comes at zero.
			respawnDelay--;
			if (respawnDelay == 0) {
				lives--;
				if (lives == 0) {

					startTransition((byte) 16);
					menuIndex = 0;
					ended = true;
					break;
				}
				else {
					player = null;
					player = new EnemyUnit(-20, 80);
				}
			}
			break;
		case 4:

			if (isPressed((byte) 11)) { // up
				// The bounds keep the plane between 35 and 183 px vertically and between 15 and
				// 166 px horizontally.
				if (player.y > 3500)
					player.y -= playerSpeed + (planeForm == 1 ? player.dx : 0);
			}
			else if (isPressed((byte) 13)) { // down
				if (player.y < 18300)
					player.y += playerSpeed + (planeForm == 1 ? player.dx : 0);
			}
			if (isPressed((byte) 10)) { // left
				if (player.x > 1500)
					player.x -= playerSpeed + (planeForm == 0 ? player.dx : 0);
			}
			else if (isPressed((byte) 12)) { // right
				if (player.x < 16600)
					player.x += playerSpeed + (planeForm == 0 ? player.dx : 0);
			}

			if (planeForm < 2 && fireCooldown <= 0) { // auto-fire

				player.fire();
				fireCooldown = fireInterval;

			}
			if (bombTimer > 0)
				updateBombBlast();

			break;
		default:
			break;
		}
		return ended;
	}

	/**
	 * Game item update loop
	 */
	private static void updatePickups() {
		// update all items array
		byte itemCount = 0;
		for (int i = 0; i < pickups.length; i++) {
			if (pickups[i] != null) {

				pickups[i].update();

				if (pickups[i].state == 0) { // destroyed
					pickups[i] = null;
					pickupCount--;
				}
				else
					itemCount++;
			}
			if (itemCount >= pickupCount)
				break; // all items updated, exit for
		}
	}

	/**
	 * Enemy update loop
	 */
	private void updateEnemies() {
		byte enemyCount2 = 0;
		for (int i = 0; i < enemies.length; i++) {

			if (enemies[i] != null) {
				enemies[i].update();
				// enemy be dead
				if (enemies[i].state == 0) {

					enemies[i] = null;
					enemyCount--;
					// A wave ends only after all of its spawns are out and the last one has died.
					// The next wave then starts, and after the final wave waveIndex equals
					// mapData.length.
					if (enemyCount == 0 && !spawningWave) {
						waveIndex++;
						if (waveIndex < mapData.length)
							startWave(waveIndex);
					}
				}

				else
					enemyCount2++;
			}
			// The early exit relies on enemyCount equalling the number of non-null slots. If the
			// count is too high the whole array is scanned; if it is too low, later enemies are
			// skipped. The same rule ties pickupCount, bulletCount and enemyBulletCount to the pickup,
			// bullet and enemy bullet arrays.
			if (enemyCount2 >= enemyCount)
				break; // all enemies updated, exit for
		}

		// enemy update loop end

		// enemy spawns
		if (spawningWave) {
			if (spawnDelay == 0) {
				for (int i = 1; i < waveGroupCount; i++) {
					// Group timers only run after the wave's start delay has reached zero.
					if (spawnTimers[i][0] == 0) { // time to add this group
						if (spawnTimers[i][2] < mapData[waveIndex][i][1]) { // repeat count not reached
							spawnTimers[i][0] = spawnTimers[i][1];
							spawnTimers[i][2]++;
							spawnedCount++;

							addEnemy(mapData[waveIndex][i][0], mapData[waveIndex][i][2]);

						}
					}
					else
						spawnTimers[i][0]--;
				}
				if (spawnedCount >= waveSpawnTotal)
					spawningWave = false;
			}
			else
				spawnDelay--;
		}

		// all waves finished
		if (waveIndex == mapData.length) {
			// After the last wave, endDelay frames pass before the player is switched to state 5
			// and flies off screen.
			if (endDelay == 0) {
				if (player.state == 4) {
					player.state = 5;
					return;
				}
			}
			else
				endDelay--;
		}
	}

	/**
	 * Shots update loop, list of player and enemy shots
	 */
	private static void updateShots() {
		byte bulletCount2 = 0;
		for (int i = 0; i < bullets.length; i++) {
			if (bullets[i] != null) {
				bullets[i].update();
				// destroyed
				if (bullets[i].state == 0) {
					bullets[i] = null;
					bulletCount--;
				}
				else
					bulletCount2++;
			}
			if (bulletCount2 >= bulletCount)
				break; // all bullets updated, exit for
		}

		byte effectCount = 0;
		for (int i = 0; i < enemyBullets.length; i++) {
			if (enemyBullets[i] != null) {
				enemyBullets[i].update();
				// destroyed
				if (enemyBullets[i].state == 0) {
					enemyBullets[i] = null;
					enemyBulletCount--;
				}
				else
					effectCount++;
			}
			if (effectCount >= enemyBulletCount)
				break; // all bullets updated, exit for
		}
		// shots update loop end
	}

	/**
	 * Background layers
	 */

	// draw layer1 | Layer1_2 | layer2
	private void drawBackgrounds(Graphics graphics) {
		// draw 3 background layer with separate scrolling
		drawScrollLayer(graphics, 0);
		drawScrollLayer(graphics, 1);
		if (!layerTwoOnTop)
			drawScrollLayer(graphics, 2);
	}

	private void drawScrollLayer(Graphics graphics, int layer) {

		if (layerImages[layer] == null)
			return;
		if (bgOffsets[layer][2] == 0) { // static layer
			graphics.drawImage(layerImages[layer], bgOffsets[layer][0], bgOffsets[layer][1], 20);
		}
		else { // horizontal scroll
			bgOffsets[layer][0] -= bgOffsets[layer][2];
			// Layer images are treated as 176 px wide. A second copy is drawn 176 px to the right
			// to fill the gap while the first slides off.
			if (bgOffsets[layer][0] <= -176)
				bgOffsets[layer][0] = 0;

			graphics.drawImage(layerImages[layer], bgOffsets[layer][0], bgOffsets[layer][1], 20);
			if (bgOffsets[layer][0] < 0)
				graphics.drawImage(layerImages[layer], bgOffsets[layer][0] + 176, bgOffsets[layer][1], 20);
		}
	}

	/**
	 * Main game graphics loop - draw player, bullets, and all enemies
	 */

	private void drawEnemies(Graphics graphics) {
		byte drawnCount = 0; // enemy draw loop

		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				if (enemies[i].state == 6)
					drawExplosion(graphics, enemies[i]);
				else {
					enemies[i].draw(graphics, enemySprites[enemies[i].kind]);
					if (enemies[i].hurtTimer > 0)
						drawHurtEffect(graphics, enemies[i]);
				}
				drawnCount++;
			}
			if (drawnCount >= enemyCount)
				break; // all sprites drawn, exit for
		}
	}

	/**
	 * Draw bomb blasts and the player
	 */

	private void drawPlayer(Graphics graphics) {

		if (bombTimer > 0) {
			// explosions
			for (int i = 0; i < explosionOffsets.length; i++) {
				// The blast column moves 20 px right for each frame bombTimer counts down, so it
				// sweeps across the screen during the bomb.
				bulletSprites[5].drawAnimated(graphics, (explosionOffsets[i][0] + (10 - bombTimer) * 20), explosionOffsets[i][1]);
			}
		}

		if (player.state == 0)
			return; // inactive

		if (player.hurtTimer == 0) { // not blinking
			if (player.state == 6) {
				drawExplosion(graphics, player);
				return;
			}
			else
				player.draw(graphics, planeSprites[planeForm > 1 ? 2 : planeForm]);
		}

		// blinking
		else if (player.hurtTimer % 2 == 0)
			player.draw(graphics, planeSprites[planeForm > 1 ? 2 : planeForm]);
		else
			player.draw(graphics, superPlaneSprites[planeForm > 1 ? 2 : planeForm]);
	}

	/**
	 * Draw player and enemy shots
	 */
	private void drawShots(Graphics graphics) {
		byte drawnCount = 0;
		for (int i = 0; i < bullets.length; i++) {
			if (bullets[i] != null) {
				bullets[i].draw(graphics, bulletSprites[bullets[i].kind]);

				drawnCount++;
			}
			if (drawnCount >= bulletCount)
				break; // all sprites drawn, exit for
		}

		drawnCount = 0;
		for (int i = 0; i < enemyBullets.length; i++) {
			if (enemyBullets[i] != null) {
				enemyBullets[i].draw(graphics, bulletSprites[enemyBullets[i].kind]);
				drawnCount++;
			}
			if (drawnCount >= enemyBulletCount)
				break; // all sprites drawn, exit for
		}
	}

	/**
	 * Draw items "under" enemy shots
	 */
	private void drawPickups(Graphics graphics) {
		byte drawnCount = 0;
		for (int i = 0; i < pickups.length; i++) {
			if (pickups[i] != null) {
				pickups[i].draw(graphics, itemSprites[pickups[i].kind]);
				drawnCount++;
			}
			if (drawnCount >= pickupCount)
				break; // all sprites drawn, exit for
		}
	}

	private void drawHud(Graphics graphics) {
		int barWidth = player.hp * 3;

		// hp bar
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0x00ff00);
		graphics.fillRect(26, 2, barWidth, 6);

		// recently lost hp
		if (trailingHpWidth > barWidth) {
			graphics.setColor(0xff0000);
			graphics.fillRect(26 + barWidth, 2, (trailingHpWidth - barWidth), 6);
			trailingHpWidth--;
		}
		for (int bombIdx = 0; bombIdx < bombs; bombIdx++) {
			graphics.drawImage(bombImage, 100 + bombIdx * 23, 205, 36);
			// At most four bomb icons are drawn, whatever the stock.
			if (bombIdx >= 3)
				break;
		}
		graphics.drawImage(hpFrameImage, 0, 0, 20);
		graphics.setColor(0x00ff00);
		// lives counts the one in play too, so one less is shown.
		graphics.drawString((lives > 0 ? lives - 1 : 0) + "", 11, 1, 20);
		drawNumber(graphics, digitImage, score, 1, 198);

	}

	private void drawExplosion(Graphics graphics, EnemyUnit unit) {
		switch (unit.kind) {
		case 12:
			unit.draw(graphics, enemySprites[unit.kind]);
			drawBurstAlongPath(graphics, new int[][] { { -12, 12 }, { -15, -9 }, { 13, 11 }, { 14, -10 } },
					unit.burstFrame, unit.x / 100, unit.y / 100);

			unit.burstFrame++;
			// Big kinds 11 and 12 show bursts at fixed offsets for 50 frames before being removed.
			// Other kinds are removed after one pass through the burst frames.
			if (unit.burstFrame == 50)
				unit.state = 0;
			break;
		case 11:
			unit.draw(graphics, enemySprites[unit.kind]);

			drawBurstAlongPath(graphics, new int[][] { { -9, 2 }, { 10, -4 } }, unit.burstFrame, unit.x / 100,
					unit.y / 100);

			unit.burstFrame++;
			if (unit.burstFrame == 50)
				unit.state = 0;
			break;

		default:
			burstEffect.drawFrame(unit.burstFrame, graphics, unit.x / 100, unit.y / 100);
			unit.burstFrame++;
			if (unit.burstFrame == burstEffect.frameCount) {
				unit.state = 0;

			}
			break;
		}

	}

	private void drawBurstAlongPath(Graphics graphics, int[][] path, int phase, int baseX, int baseY) {
		for (int i = 0; i < path.length; i++) {
			// Each burst starts at a different phase of the 5-frame burst animation so they do not
			// flash in step.
			burstEffect.drawFrame((phase + i) % 5, graphics, baseX + path[i][0], baseY + path[i][1]);
		}
	}

	private void drawHurtEffect(Graphics graphics, EnemyUnit unit) {
		// hurtTimer runs from 4 down to 1, which gives frames 0 to 3 of the four-frame hurt sprite.
		// The countdown happens while drawing, so the flash advances only when the enemy is drawn.
		hurtEffect.drawFrame(4 - unit.hurtTimer, graphics, unit.x / 100, unit.y / 100);
		unit.hurtTimer--;
	}

	private static void updateBombBlast() {
		// The countdown runs before the check, so damage is dealt on the calls that leave
		// bombTimer at 2, 1 and 0. That makes three passes of 10 damage, and enemy shots are
		// wiped on each pass.
		bombTimer--;
		if (bombTimer > 2)
			return;

		// damage all active enemies
		byte enemyCount2 = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {

				if (enemies[i].state == 1)
					damageEnemy(enemies[i], (byte) 10);
				enemyCount2++;
			}

			if (enemyCount2 >= enemyCount)
				break; // all enemies updated, exit for
		}

		// enemy shots removal loop
		byte removedCount = 0;
		for (int i = 0; i < enemyBullets.length; i++) {
			if (enemyBullets[i] != null) {

				enemyBullets[i] = null;
				removedCount++;
			}

			if (removedCount >= enemyBulletCount)
				break; // all bullets removed, exit for
		}
		enemyBulletCount = 0;
	}

	private static void drawNumber(Graphics graphics, Image source, int number, int x, int y) {

		String text = String.valueOf(number);
		for (int textIdx = 0; textIdx < text.length(); textIdx++) {

			int digit = Integer.parseInt(text.substring(textIdx, textIdx + 1));
			graphics.setClip(x + (textIdx * 8), y, 7, 9);
			// num.png is a vertical strip of 9 px digit cells. The 7x9 clip shows one cell, and
			// shifting the image up by digit * 9 selects it. For example, 305 draws '3' at x 1,
			// '0' at x 9 and '5' at x 17.
			graphics.drawImage(source, x + (textIdx * 8), y - (digit * 9), 20);
		}
	}

}
