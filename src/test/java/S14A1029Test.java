/*
 * Drives the S14A1029 JavaFX app through TestFX: it starts the app on the given stage, types into
 * its text fields, clicks buttons and menu items, then checks the result label, picture, canvas
 * colour, theme colours, info window and saved PNG. Exceptions raised on the JavaFX thread are
 * collected by the handler installed in start, and after each test the errors list must be empty.
 * The helpers find nodes by style class, text or type, and reach the menu bar and content through
 * the scene's BorderPane root.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

@ExtendWith(ApplicationExtension.class)
class S14A1029Test {

	private Stage st;
	// Exceptions thrown by the app's handlers on the JavaFX thread
	private final List<Throwable> errors = new ArrayList<>();

	@Start
	void start(Stage stage) throws Exception {
		st = stage;
		// start runs on the JavaFX thread, so this handler catches exceptions from the app's event
		// handlers there.
		Thread.currentThread().setUncaughtExceptionHandler((t, e) -> errors.add(e));
		new S14A1029().start(stage);
	}

	@AfterEach
	void noErrors() {
		// Comparing with an empty list makes a failure print the collected exceptions.
		assertEquals(List.of(), errors);
	}

	private void fortune(FxRobot robot, String... inputs) {
		for (int i = 0; i < inputs.length; i++) {
			// Inputs pair with text fields by position, so with fewer inputs the later fields keep
			// their current text.
			TextField tf = robot.lookup(".text-field").nth(i).queryAs(TextField.class);
			// Clearing on the FX thread first keeps the typed text from being appended to old
			// content.
			robot.interact(tf::clear);
			robot.clickOn(tf).write(inputs[i]);
		}
		robot.clickOn("占う");
	}

	// The omikuji picture: the graphic of the label that holds the 保存 context menu
	private ImageView picture(FxRobot robot) {
		// The first label that has a context menu is taken as the picture's holder.
		return (ImageView) robot.lookup(".label").match(l -> ((Label) l).getContextMenu() != null).queryLabeled().getGraphic();
	}

	private String canvas(FxRobot robot) throws Exception {
		Canvas cv = robot.lookup(n -> n instanceof Canvas).query();
		// The snapshot must be taken on the FX thread; get waits for it, and the pixel at (60, 25)
		// is compared as a string.
		return WaitForAsyncUtils.asyncFx(() -> cv.snapshot(null, null).getPixelReader().getColor(60, 25).toString()).get();
	}

	// Over into the submenu first, so the pointer does not cross 情報 and close it
	private void theme(FxRobot robot, String item) {
		robot.clickOn("メニュー").clickOn("設定").moveBy(60, 0).clickOn(item);
	}

	private Paint menuBar() {
		// The theme colour is read from the menu bar's first background fill.
		return ((MenuBar) ((BorderPane) st.getScene().getRoot()).getTop()).getBackground().getFills().get(0).getFill();
	}

	private boolean shows(FxRobot robot, String text) {
		// tryQuery is empty when no node shows exactly this text, so no exception is thrown.
		return robot.lookup(text).tryQuery().isPresent();
	}

	@Test
	void fortuneShowsBandTextPictureAndColour(FxRobot robot) throws Exception {
		fortune(robot, "1", "1", "1000");
		assertTrue(shows(robot, "     おめでとうございます！絶好調です！"));
		assertTrue(picture(robot).getImage().getUrl().endsWith("imgs/res_01.png"));
		assertEquals(Color.YELLOW.toString(), canvas(robot));

		// Spaces around the numbers must still be accepted, here giving the other fortune.
		fortune(robot, " 1", "10 ", "1000");
		assertTrue(shows(robot, "     残念 不調です～..."));
		assertTrue(picture(robot).getImage().getUrl().endsWith("imgs/res_02.png"));
		assertEquals(Color.ROYALBLUE.toString(), canvas(robot));
	}

	@Test
	void blankOrNonNumberFieldChangesNothing(FxRobot robot) throws Exception {
		// The first case leaves the third field blank and the second has a non-number; both must
		// keep the initial result.
		for (String[] inputs : new String[][] { { "1", "1" }, { "a", "1", "1000" } }) {
			fortune(robot, inputs);
			assertTrue(shows(robot, "☆☆☆ 結果は...? ☆☆☆\n\n\n\n"));
			assertTrue(picture(robot).getImage().getUrl().endsWith("imgs/res_00.png"));
			assertEquals(Color.CORNFLOWERBLUE.toString(), canvas(robot));
		}
	}

	@Test
	void themesRecolourAndCanvasFollowsUntilFirstFortune(FxRobot robot) throws Exception {
		Object[][] themes = {
				{ "表示設定1", Color.AQUAMARINE, Color.WHITE, Color.AQUA },
				{ "表示設定2", Color.MISTYROSE, Color.BLACK, Color.HOTPINK },
				{ "表示設定3", Color.ORANGE, Color.LIGHTSALMON, Color.RED },
				{ "表示の初期化", Color.SLATEBLUE, Color.CORNFLOWERBLUE, Color.BLACK } };
		for (Object[] theme : themes) {
			theme(robot, (String) theme[0]);
			assertEquals(theme[1], menuBar());
			assertEquals(theme[2], st.getScene().getFill());
			assertEquals(theme[3], robot.lookup("誕生月").queryLabeled().getTextFill());
			assertEquals(theme[3], robot.lookup("☆☆☆ 結果は...? ☆☆☆\n\n\n\n").queryLabeled().getTextFill());
			// Before any fortune, the canvas takes the theme's scene fill colour.
			assertEquals(theme[2].toString(), canvas(robot));
		}
		fortune(robot, "1", "1", "1000");
		// After a fortune, a theme change recolours the scene but the canvas keeps its fortune
		// colour.
		theme(robot, "表示設定2");
		assertEquals(Color.BLACK, st.getScene().getFill());
		assertEquals(Color.YELLOW.toString(), canvas(robot));
	}

	@Test
	void infoOpensModalWindow(FxRobot robot) {
		robot.clickOn("メニュー").clickOn("情報");
		Stage info = (Stage) Window.getWindows().stream()
				.filter(w -> w instanceof Stage && "アプリ情報".equals(((Stage) w).getTitle())).findFirst().get();
		assertTrue(info.isShowing());
		assertSame(st, info.getOwner());
		assertEquals(Modality.WINDOW_MODAL, info.getModality());
	}

	@Test
	void saveWritesSnapshotOfContent(FxRobot robot) throws Exception {
		File file = new File("おみくじ.png");
		// Deleting first keeps an older file from passing the test.
		file.delete();
		robot.rightClickOn(picture(robot)).clickOn("保存");
		BufferedImage saved = ImageIO.read(file);
		Node vb = ((BorderPane) st.getScene().getRoot()).getCenter();
		// The saved image must match the centre node's size, truncated to whole pixels.
		assertEquals((int) vb.getLayoutBounds().getWidth(), saved.getWidth());
		assertEquals((int) vb.getLayoutBounds().getHeight(), saved.getHeight());
	}
}
