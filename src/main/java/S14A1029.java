/*
 * A JavaFX fortune-telling window: start builds a menu bar, three input fields, result labels, a
 * fortune image and a small colour swatch canvas, plus a hidden information window. Pressing the
 * button parses month, day and age, mixes them with a random number into a luck score, and picks
 * one of five bands that set the texts, the image and the swatch colour. The menu swaps the
 * background and text colour scheme and redraws the swatch, and the image's context menu saves a
 * PNG snapshot of the main content. The handlers share the colour fields lclr, bclr and fclr and
 * the flag fl.
 */
import java.io.File;
import java.util.Random;

import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

public class S14A1029 extends Application {

	private VBox vb;
	private Label[] lb;
	private Label[] res;
	private TextField[] tf;
	private Image[] img;
	private ImageView omikuji;
	/**
	 * Starts at 0 and becomes 1 when the button handler runs to its end; drawCanvas_c reads it to
	 * decide whether the swatch colour still follows the background.
	 */
	private int fl = 0;
	private GraphicsContext gc;
	private Canvas cv;
	/**
	 * lclr is the swatch fill, bclr the scene background and fclr the label text colour; the menu
	 * handler rewrites the last two and the button handler the first.
	 */
	private Color lclr;
	private Color bclr;
	private Color fclr;
	private MenuBar mb;
	private Scene sc;
	private Stage infost;

	//
	// スタート
	//
	@Override
	public void start(Stage st) throws Exception {
		// メニュー部分
		mb = new MenuBar();
		// These start-up colours (this bar colour, CORNFLOWERBLUE background, BLACK text) are the
		// same values the "def" menu branch restores, so both places must change together.
		mb.setBackground(new Background(new BackgroundFill(Color.SLATEBLUE, null, null)));
		Menu mn = new Menu("メニュー"), smn = new Menu("設定");
		MenuItem mi1 = new MenuItem("表示設定1"), mi2 = new MenuItem("表示設定2"), mi3 = new MenuItem("表示設定3"), mi4 = new MenuItem("表示の初期化"), mi5 = new MenuItem("情報");
		SeparatorMenuItem smi = new SeparatorMenuItem();
		// The menu handler compares against these ids as literal strings, so renaming one here
		// means renaming it there too.
		mi1.setId("set1");mi2.setId("set2");mi3.setId("set3");mi4.setId("def");mi5.setId("info");
		mb.getMenus().add(mn);
		ObservableList<MenuItem> miList = mn.getItems();
		miList.add(smn);
		miList.add(smi);
		miList.add(mi5);
		miList = smn.getItems();
		miList.add(mi1);
		miList.add(mi2);
		miList.add(mi3);
		miList.add(mi4);
		MenuEventHandler mih = new MenuEventHandler();
		// One handler instance serves both menus; it picks the action from the id of the item that
		// fired the event.
		mn.addEventHandler(ActionEvent.ANY, mih);
		smn.addEventHandler(ActionEvent.ANY, mih);

		// ポップアップメニュー
		ContextMenu cm = new ContextMenu();
		MenuItem mi = new MenuItem("保存");
		mi.setId("save");
		mi.setGraphic(new ImageView("imgs/save.png"));
		cm.getItems().add(mi);
		PopEventHandler pih = new PopEventHandler();
		// The menu has effect only through the label it is attached to below, so it opens on a
		// right-click over the fortune image.
		cm.addEventHandler(ActionEvent.ANY, pih);

		// フォント
		Font font1 = new Font("Arial Bold", 20);
		Font font2 = new Font(15);

		// 色
		bclr = Color.CORNFLOWERBLUE;
		fclr = Color.BLACK;

		// 画像
		img = new Image[6];
		img[0] = new Image("imgs/res_00.png");
		img[1] = new Image("imgs/res_01.png");
		img[2] = new Image("imgs/res_02.png");
		img[3] = new Image("imgs/res_03.png");
		img[4] = new Image("imgs/res_04.png");
		img[5] = new Image("imgs/res_05.png");

		// 結果
		Tooltip tp = new Tooltip("おみくじの上で'右クリック'すると\n画面を保存できるよ");
		omikuji = new ImageView();
		// img[0] stays visible until the first fortune; the five luck bands use img[1] to img[5].
		omikuji.setImage(img[0]);
		Label lbomk = new Label();
		lbomk.setGraphic(omikuji);
		lbomk.setContextMenu(cm);
		lbomk.setTooltip(tp);
		// ラベル(ルール説明)
		lb = new Label[5];
		lb[0] = new Label("あなたの運勢を占います\n誕生日・年齢を入力しましょう！");
		lb[0].setGraphic(new ImageView("imgs/im_01.png"));
		lb[0].setFont(font1);
		lb[0].setTextFill(fclr);
		lb[0].setContentDisplay(ContentDisplay.TOP);
		lb[1] = new Label("誕生月");
		lb[1].setTextFill(fclr);
		lb[2] = new Label("誕生日");
		lb[2].setTextFill(fclr);
		lb[3] = new Label("年齢");
		lb[3].setTextFill(fclr);
		lb[4] = new Label("☆ラッキーカラー☆");
		lb[4].setTextFill(fclr);
		// ラベル(結果)
		res = new Label[4];
		res[0] = new Label("☆☆☆ 結果は...? ☆☆☆\n\n\n\n");
		res[0].setTextFill(fclr);
		res[1] = new Label("");
		res[1].setTextFill(fclr);
		res[1].setFont(font2);
		res[2] = new Label("");
		res[2].setTextFill(fclr);
		res[3] = new Label("");
		res[3].setTextFill(fclr);
		// テキストフィールド
		tf = new TextField[3];
		for (int i = 0; i < tf.length; i++) {
			tf[i] = new TextField();
		}
		// The prompts only hint at ranges; the handler accepts any integer, so month 13 or day 0
		// is still scored.
		tf[0].setPromptText(" 1～12 ");
		tf[1].setPromptText(" 1～31 ");
		tf[2].setPromptText(" 20 ");
		//キャンバス
		lclr = bclr;
		// The 120 by 50 size is repeated in drawCanvas and drawCanvas_c, which paint the whole
		// canvas with those literals.
		cv = new Canvas(120, 50);
		gc = cv.getGraphicsContext2D();
		gc.setFill(lclr);
		gc.fillRect(0, 0, 120, 50);
		gc.setStroke(fclr);
		gc.strokeRect(0, 0, 120, 50);

		GridPane gp1 = new GridPane();
		gp1.add(lb[1], 0, 0);
		gp1.add(tf[0], 1, 0);
		gp1.add(lb[2], 0, 1);
		gp1.add(tf[1], 1, 1);
		gp1.add(lb[3], 0, 2);
		gp1.add(tf[2], 1, 2);
		gp1.setVgap(10);
		gp1.setHgap(10);

		GridPane gp2 = new GridPane();
		gp2.add(res[0], 0, 0);
		gp2.add(res[1], 0, 1);
		gp2.add(res[2], 0, 2);
		gp2.add(res[3], 0, 3);
		gp2.add(lb[4], 0, 6);
		gp2.add(cv, 0, 7);
		gp2.setVgap(5);
		gp2.setHgap(5);

		GridPane gp3 = new GridPane();
		gp3.add(gp2, 0, 0);
		gp3.add(lbomk, 1, 0);
		gp3.setVgap(5);
		gp3.setHgap(5);

		// ボタン
		Button b1 = new Button("占う");
		b1.setPrefSize(200, 75);
		ButtonEventHandler bih = new ButtonEventHandler();
		b1.addEventHandler(ActionEvent.ANY, bih);

		// 全体
		vb = new VBox();
		ObservableList<Node> vbl = vb.getChildren();
		vbl.add(lb[0]);
		vbl.add(gp1);
		vbl.add(b1);
		vbl.add(gp3);
		vb.setPadding(new Insets(10));
		vb.setSpacing(10);

		// シーン
		BorderPane bp = new BorderPane();
		bp.setTop(mb);
		bp.setCenter(vb);
		bp.setBackground(null);
		sc = new Scene(bp);
		sc.setFill(bclr);
		st.setScene(sc);
		st.setTitle("運勢占いアプリ");
		st.show();

		// アプリ情報
		Label[] labels = new Label[3];
		labels[0] = new Label("アプリの情報");
		labels[1] = new Label("使用したイラスト：かわいいフリー素材集 いらすとや");
		labels[1].setGraphic(new ImageView("imgs/irasutoya.png"));
		labels[1].setContentDisplay(ContentDisplay.TOP);
		labels[2] = new Label(">>> http://www.irasutoya.com/");
		VBox box = new VBox();
		box.getChildren().addAll(labels);
		box.setPadding(new Insets(10));
		box.setSpacing(10);
		Scene inf = new Scene(box);
		infost = new Stage();
		infost.setScene(inf);
		infost.setTitle("アプリ情報");
		// Owner and modality are set before the stage is ever shown, as JavaFX requires; once
		// shown it blocks input to the main window only.
		infost.initOwner(st);
		infost.initModality(Modality.WINDOW_MODAL);
	}

	//
	// メニューイベント処理
	//
	private class MenuEventHandler implements EventHandler<ActionEvent> {
		public void handle(ActionEvent e) {
			// The target is cast to MenuItem, and its id, set in start, selects the branch; ids
			// with no branch do nothing.
			String id = ((MenuItem) e.getTarget()).getId();
			if ("info".equals(id)) {
				infost.show();
			}
			if ("set1".equals(id)) {
				mb.setBackground(new Background(new BackgroundFill(Color.AQUAMARINE, null, null)));
				bclr = Color.WHITE;
				fclr = Color.AQUA;
				sc.setFill(bclr);
				// Only labels held in lb and res follow the scheme; text fields and the button
				// keep their own colours.
				for (int i = 0; i < lb.length; i++) {
					lb[i].setTextFill(fclr);
				}
				for (int i = 0; i < res.length; i++) {
					res[i].setTextFill(fclr);
				}
				drawCanvas_c();
			}
			if ("set2".equals(id)) {
				mb.setBackground(new Background(new BackgroundFill(Color.MISTYROSE, null, null)));
				bclr = Color.BLACK;
				fclr = Color.HOTPINK;
				sc.setFill(bclr);
				for (int i = 0; i < lb.length; i++) {
					lb[i].setTextFill(fclr);
				}
				for (int i = 0; i < res.length; i++) {
					res[i].setTextFill(fclr);
				}
				drawCanvas_c();
			}
			if ("set3".equals(id)) {
				mb.setBackground(new Background(new BackgroundFill(Color.ORANGE, null, null)));
				bclr = Color.LIGHTSALMON;
				fclr = Color.RED;
				sc.setFill(bclr);
				for (int i = 0; i < lb.length; i++) {
					lb[i].setTextFill(fclr);
				}
				for (int i = 0; i < res.length; i++) {
					res[i].setTextFill(fclr);
				}
				drawCanvas_c();
			}
			if ("def".equals(id)) {
				mb.setBackground(new Background(new BackgroundFill(Color.SLATEBLUE, null, null)));
				bclr = Color.CORNFLOWERBLUE;
				fclr = Color.BLACK;
				sc.setFill(bclr);
				for (int i = 0; i < lb.length; i++) {
					lb[i].setTextFill(fclr);
				}
				for (int i = 0; i < res.length; i++) {
					res[i].setTextFill(fclr);
				}
				drawCanvas_c();
			}
		}
	}

	//
	// 保存イベント処理
	//
	private class PopEventHandler implements EventHandler<ActionEvent> {
		public void handle(ActionEvent e) {
			String id = ((MenuItem) e.getTarget()).getId();
			if (id.equals("save")) {
				// The image size is vb's current layout size truncated to int, and only vb is
				// captured, so the menu bar is not in the file.
				WritableImage wi = new WritableImage((int) vb.getWidth(), (int) vb.getHeight());
				vb.snapshot(null, wi);
				// A relative path, so the file lands in the working directory under the same name
				// on every save.
				File file = new File("おみくじ.png");
				// A failed write is reported in an error dialog.
				try {
					ImageIO.write(SwingFXUtils.fromFXImage(wi, null), "png", file);
				} catch (Exception exc) {
					new Alert(Alert.AlertType.ERROR, "保存に失敗しました\n" + exc.getMessage()).show();
				}
			}
		}
	}

	//
	// ボタン押下イベント処理
	//
	private class ButtonEventHandler implements EventHandler<ActionEvent> {
		public void handle(ActionEvent e) {
			Random rand = new Random();
			//入力されているか確認
			if (tf[0].getText() != null && tf[1].getText() != null && tf[2].getText() != null
					&& !tf[0].getText().isEmpty() && !tf[1].getText().isEmpty() && !tf[2].getText().isEmpty()) {
				int sd, fe, yr;
				try {
					sd = Integer.parseInt(tf[0].getText().trim());
					fe = Integer.parseInt(tf[1].getText().trim());
					yr = Integer.parseInt(tf[2].getText().trim());
				} catch (NumberFormatException exc) {
					// Not a whole number: as with a blank field, nothing changes.
					return;
				}
				// An age of 0 would divide by zero below: nothing changes either.
				if (yr == 0) {
					return;
				}
				// A value from 0 to 99; a new Random on each press means the same inputs can land
				// in different bands.
				int mny = rand.nextInt(100);

				// Integer division throughout. For example month 3, day 10, age 20, mny 50 gives
				// (1500+50)/20 = 77, plus 3 + 50/20 + 10 = 15, so luck is 92 and the last band
				// applies.
				int luck = (sd * mny * fe + mny)/yr + (sd + mny/yr + fe);
				// Bands are luck below 3, below 30, below 50, below 90, then the rest; each sets
				// the four texts, one image and lclr, then repaints the swatch.
				if (luck < 3) {
					res[0].setText("あなたの運勢は..");
					res[1].setText("     おめでとうございます！絶好調です！");
					res[2].setText("----------\n向かうとこ敵なし！");
					res[3].setText("世界の中心はあなたです!");
					//おみくじ
					omikuji.setImage(img[1]);
					//キャンバス
					lclr = Color.YELLOW;
					drawCanvas();
				} else if (luck < 30) {
					res[0].setText("あなたの運勢は..");
					res[1].setText("     残念 不調です～...");
					res[2].setText("--------------------\nおとなしく過ごすのがGood");
					res[3].setText("まぁ、気にせず前向きに行きましょう！");
					//おみくじ
					omikuji.setImage(img[2]);
					//キャンバス
					lclr = Color.ROYALBLUE;
					drawCanvas();
				} else if (luck < 50) {
					res[0].setText("あなたの運勢は..");
					res[1].setText("     普通です()");
					res[2].setText("--------------------\n特に良くも悪くもない。");
					res[3].setText("あなた自身ですね～");
					//おみくじ
					omikuji.setImage(img[3]);
					//キャンバス
					lclr = Color.MINTCREAM;
					drawCanvas();
				} else if (luck < 90) {
					res[0].setText("あなたの運勢は..");
					res[1].setText("     まぁまぁいい感じ～");
					res[2].setText("--------------------\nなんかいいことあるかもね？");
					res[3].setText("");
					//おみくじ
					omikuji.setImage(img[4]);
					//キャンバス
					lclr = Color.ORANGERED;
					drawCanvas();
				} else {
					res[0].setText("あなたの運勢は..");
					res[1].setText("     ちょいとばかし悪いっぽい。");
					res[2].setText("--------------------\n落ち着いて行動すればOK");
					res[3].setText("テキトーにがんばってね～");
					//おみくじ
					omikuji.setImage(img[5]);
					//キャンバス
					lclr = Color.CHARTREUSE;
					drawCanvas();
				}
			}
			// Reached after a scored press or a press with a blank field, but not after the early
			// returns for a non-number or age 0.
			fl = 1;
		}
	}

	//
	// キャンバスの色
	//
	public void drawCanvas() {
		// Fills the whole canvas with lclr and always outlines in black, whatever the current text
		// colour.
		gc = cv.getGraphicsContext2D();
		gc.setFill(lclr);
		gc.fillRect(0, 0, 120, 50);
		gc.setStroke(Color.BLACK);
		gc.strokeRect(0, 0, 120, 50);
	}

	//
	// 背景色変更時のキャンバスの色
	//
	public void drawCanvas_c() {
		// Before any press the swatch tracks the background colour; once fl is 1, lclr keeps the
		// fortune colour across scheme changes.
		if (fl == 0) {
			lclr = bclr;
		}
		gc = cv.getGraphicsContext2D();
		gc.setFill(bclr);
		gc.fillRect(0, 0, 120, 50);
		gc.setStroke(fclr);
		gc.strokeRect(0, 0, 120, 50);
		// drawCanvas repaints the same rectangle, so what stays visible is lclr with a black
		// outline.
		drawCanvas();
	}

	//
	// メイン
	//
	public static void main(String[] args) {
		// launch creates the application instance and calls start on the JavaFX application
		// thread.
		launch(args);
	}
}
