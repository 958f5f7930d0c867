import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Это основной класс MIDlet, который создаёт и запускает
 * игровой экран, где происходит всё действие.
 *
 */
public class GameMIDlet extends MIDlet {

    /**
     * Дисплей приложения.
     */
    public Display display = null;
    /**
     * Экран на котором происходит игра
     */
    private GameplayScreen gameCanvas = null;

    public GameMIDlet() {
        // при общем объёме памяти больше 6 Мб приложение закрывается
        if (Runtime.getRuntime().totalMemory() >> 20 > 6L) {
            notifyDestroyed();
        }
    }

    /**
     * Метод, вызываемый системой мобильного устройства
     * или реализацией J2ME при запуске игры: создаёт
     * игровой экран и делает его текущим.
     *
     */
    protected final void startApp() {
        display = Display.getDisplay(this);
        try {
            // The screen is built only on the first start; when startApp runs again after a pause,
            // it reuses the screen and calls startThread again.
            if (gameCanvas == null) {
                gameCanvas = new GameplayScreen(this);
            }
            gameCanvas.startThread();
            display.setCurrent(gameCanvas);
        } catch (Exception e) {
            // ошибка запуска выводится, и игра закрывается
            e.printStackTrace();
            quit();
        }
    }

    /**
     * Метод, вызываемый системой мобильного устройства
     * или реализацией J2ME для приостановки состояния игры.
     *
     */
    protected final void pauseApp() {
        // Relies on startApp having already created the screen: a start that fails ends the game.
        gameCanvas.hideNotify();
        gameCanvas.stopThread();
    }

    /**
     * Метод, вызываемый системой мобильного устройства
     * или реализацией J2ME в процессе закрытия игры.
     *
     */
    protected final void destroyApp(boolean unconditional) {
        gameCanvas.stopThread();
        quit();
    }

    /**
     * Выход из игры.
     */
    public final void quit() {
        notifyDestroyed();
    }
}
