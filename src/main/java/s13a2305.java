/*
 * A New Year card editor built with JavaFX. A menu bar switches the picture shown above the canvas
 * between three PNGs and applies a sepia, blur or glow effect to it. The canvas shows fixed
 * greeting text, and each click stamps an image centred on the point clicked. The clear button
 * repaints the canvas, and the save button writes a snapshot of it as a PNG to the path typed in
 * the text field. start fills the canvas, imageView and pathField fields before any handler can
 * fire, and every handler chooses its action by the id of the node that raised the event.
 */
import java.io.FileOutputStream;
import java.io.IOException;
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
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.effect.Glow;
import javafx.scene.effect.InnerShadow;
import javafx.scene.effect.SepiaTone;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javax.imageio.ImageIO;

public class s13a2305 extends Application {

   private Canvas canvas;
   /**
    * Last click position in canvas coordinates, written by CanvasEventHandler just before
    * drawCanvas reads it.
    */
   private double mx, my;

   private ImageView imageView;
   private TextField pathField;

   public void start(Stage stage) throws Exception {

      // Label and id arrays run in parallel: entry i of each label array names the item that gets
      // entry i of the matching id array.
      String[] toplabels = {"画像の変更", "エフェクトの設定"};
      String[] effectLabels = {"セピア", "ぼかし", "輝き"};
      String[] pictureLabels = {"日の出", "だるま", "酉"};
      // These ids are the strings MenuEventHandler compares against, so any change here must be
      // made there too.
      String[] pictureIds = {"p1", "p2", "p3"};
      String[] sepiaLabels = {"強さ 0.2", "強さ 0.5", "強さ 0.8"};
      String[] sepiaIds = {"s1", "s2", "s3"};
      String[] blurLabels = {"ぼかし半径 2.0", "ぼかし半径 8.0", "ぼかし半径 10.0"};
      String[] blurIds = {"b1", "b2", "b3"};
      String[] glowLabels = {"強さ 0.2", "強さ 0.5", "強さ 0.8"};
      String[] glowIds = {"g1", "g2", "g3"};
      
      // The order matches p1 to p3; the menu handler repeats the same file names.
      String[] imageFiles = {"hatsuhinode.png", "daruma.png", "tori.png"};

      // メニューバーの作成
      MenuBar menuBar = new MenuBar();

      Menu[] topMenus = new Menu[toplabels.length];
      for (int i = 0; i < topMenus.length; i++)
         topMenus[i] = new Menu(toplabels[i]);
      
      RadioMenuItem[] pictureItems = new RadioMenuItem[pictureLabels.length];
      for (int i = 0; i < pictureItems.length; i++) {
         pictureItems[i] = new RadioMenuItem(pictureLabels[i]);
         pictureItems[i].setId(pictureIds[i]);
      }
      Menu[] effectMenus = new Menu[effectLabels.length];
      for (int i = 0; i < effectMenus.length; i++)
         effectMenus[i] = new Menu(effectLabels[i]);
      
      MenuItem[] sepiaItems = new MenuItem[sepiaLabels.length];
      for (int i = 0; i < sepiaItems.length; i++) {
         sepiaItems[i] = new MenuItem(sepiaLabels[i]);
         sepiaItems[i].setId(sepiaIds[i]);
      }
      MenuItem[] blurItems = new MenuItem[blurLabels.length];
      for (int i = 0; i < blurItems.length; i++) {
         blurItems[i] = new MenuItem(blurLabels[i]);
         blurItems[i].setId(blurIds[i]);
      }
      MenuItem[] glowItems = new MenuItem[glowLabels.length];
      for (int i = 0; i < glowItems.length; i++) {
         glowItems[i] = new MenuItem(glowLabels[i]);
         glowItems[i].setId(glowIds[i]);
      }
      // Putting the three picture items in one ToggleGroup lets only one of them stay checked at a
      // time.
      ToggleGroup pictureGroup = new ToggleGroup();
      pictureItems[0].setToggleGroup(pictureGroup);
      pictureItems[1].setToggleGroup(pictureGroup);
      pictureItems[2].setToggleGroup(pictureGroup);
      

      ObservableList<Menu> topList = menuBar.getMenus();
      for (int i = 0; i < topMenus.length; i++) {
         topList.add(topMenus[i]);
      }
      // The first top menu holds the picture choices; the second holds three submenus, each with
      // three strength or radius items.
      ObservableList<MenuItem> pictureList = topMenus[0].getItems();
      for (int i = 0; i < pictureItems.length; i++) {
         pictureList.add(pictureItems[i]);
      }
      ObservableList<MenuItem> effectList = topMenus[1].getItems();
      for (int i = 0; i < effectMenus.length; i++) {
         effectList.add(effectMenus[i]);
      }
      ObservableList<MenuItem> sepiaList = effectMenus[0].getItems();
      for (int i = 0; i < sepiaItems.length; i++) {
         sepiaList.add(sepiaItems[i]);
      }
      ObservableList<MenuItem> blurList = effectMenus[1].getItems();
      for (int i = 0; i < blurItems.length; i++) {
         blurList.add(blurItems[i]);
      }
      ObservableList<MenuItem> glowList = effectMenus[2].getItems();
      for (int i = 0; i < glowItems.length; i++) {
         glowList.add(glowItems[i]);
      }

      // Canvasの準備
      double canWidth = 425.0;
      double canHeight = 300.0;
      // A fixed 425 by 300 drawing area; clear and save both use its full width and height.
      canvas = new Canvas(canWidth, canHeight);
      GraphicsContext gc = canvas.getGraphicsContext2D();

      // 背景を白く塗りつぶす。
      gc.setFill(Color.WHITE);
      // A new canvas is transparent, so this white fill also gives the saved PNG a white
      // background.
      gc.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

      // マウスイベントを捕捉できるようにする。
      CanvasEventHandler canvasHandler = new CanvasEventHandler();
      // Registered for every mouse event; the handler itself keeps only clicks.
      canvas.addEventHandler(MouseEvent.ANY, canvasHandler);

      gc.setFill(Color.RED);
      gc.setFont(new Font("Century", 80.0));
      // Text is placed by its baseline, so the large heading sits on y=90 and the second line on
      // y=130.
      gc.fillText("謹賀新年", 50, 90);
      gc.setFill(Color.BLACK);
      gc.setFont(new Font("Century", 25.0));
      gc.fillText("今年もよろしくお願いいたします。", 50, 130);

      Label label = new Label("　好きな画像を選んでスタンプ押して年賀状を作ろう。");

      TextField text1 = new TextField();
      pathField = new TextField();
      pathField.setPromptText("保存先を入力してください。");

      MenuEventHandler menuHandler = new MenuEventHandler();
      // A menu item's ActionEvent also passes through its parent Menu, so one handler on the
      // picture menu and on each effect submenu receives every item click; the event target is the
      // item that was clicked.
      menuBar.getMenus().get(0).addEventHandler(ActionEvent.ANY, menuHandler);
      for (int i = 0; i < effectMenus.length; i++) {
         effectMenus[i].addEventHandler(ActionEvent.ANY, menuHandler);
      }
      Button clearButton = new Button("クリア");
      Button saveButton = new Button("保存");
      clearButton.setId("clear");
      saveButton.setId("save");
      // The icon files are loaded by name through the Image URL lookup, which resolves names
      // without a scheme from the classpath.
      clearButton.setGraphic(new ImageView("new.png"));
      saveButton.setGraphic(new ImageView("save.png"));

      ButtonEventHandler buttonHandler = new ButtonEventHandler();
      // Both buttons share one handler, which tells them apart by the ids set above.
      clearButton.addEventHandler(ActionEvent.ANY, buttonHandler);
      saveButton.addEventHandler(ActionEvent.ANY, buttonHandler);

      // 画像
      imageView = new ImageView();
      // Starts on the first picture, the same file the p1 item loads.
      imageView.setImage(new Image(imageFiles[0]));
      
      BorderPane panel = new BorderPane();
      panel.setTop(menuBar);
      panel.setCenter(imageView);

      HBox hBox = new HBox();
      ObservableList<Node> buttonList = hBox.getChildren();
      hBox.setPadding(new Insets(10));
      hBox.setSpacing(10);
      HBox hBox2 = new HBox();
      ObservableList<Node> buttonList2 = hBox.getChildren();

      buttonList.add(clearButton);
      buttonList.add(saveButton);
      buttonList.add(pathField);

      // Controls are stacked from top to bottom: menu and picture, the second row, the canvas, the
      // hint label, and the button row.
      VBox vbox = new VBox();
      ObservableList<Node> vboxList = vbox.getChildren();
      vboxList.add(panel);
      vboxList.add(hBox2);
      vboxList.add(canvas);
      vboxList.add(label);
      vboxList.add(hBox);

      Scene scene = new Scene(vbox);
      scene.setFill(Color.WHITE);
      stage.setScene(scene);
      stage.setTitle("年賀状作成アプリ");
      stage.show();
   }

   // Canvasに描く。
   private void drawCanvas() {
      GraphicsContext gc = canvas.getGraphicsContext2D();
      gc.setFill(Color.RED);
      gc.setFont(new Font("Century", 80.0));
      gc.fillText("謹賀新年", 50, 90);
      gc.setFill(Color.BLACK);
      gc.setFont(new Font("Century", 25.0));
      gc.fillText("今年もよろしくお願いいたします。", 50, 130);
      // The stamp file is loaded again on every click.
      Image image = new Image("kadomatsu.png");
      double imgWidth = image.getWidth();
      double imgHeight = image.getHeight();
      gc.drawImage(image, mx - imgWidth / 2, my - imgHeight / 2);
   }

   // Canvasのイベントハンドラ
   private class CanvasEventHandler implements EventHandler<MouseEvent> {
      public void handle(MouseEvent event) {
         // Presses, releases, moves and drags reach this method too but are ignored, so each click
         // stamps exactly once.
         if (event.getEventType() == MouseEvent.MOUSE_CLICKED) {
            mx = event.getX();
            my = event.getY();
            drawCanvas();
         }
      }
   }

   private class MenuEventHandler implements EventHandler<ActionEvent> {

      @Override
      public void handle(ActionEvent ev) {
         // Menu is a subclass of MenuItem, so this cast holds for both menus and items; menus here
         // have no id, so s is null for them and nothing changes.
         MenuItem mi = (MenuItem) ev.getTarget();
         String s = mi.getId();
         // New effect objects are made for each event, and only the one matching the id is
         // attached.
         SepiaTone sT = new SepiaTone();
         GaussianBlur gB = new GaussianBlur();
         InnerShadow iS = new InnerShadow();
         Glow gl = new Glow();
         if (s != null) {
            // Clearing first means a new effect replaces the old one instead of stacking, and
            // choosing a picture also removes any effect.
            imageView.setEffect(null);
            if (s.equals("p1")) {
               imageView.setImage(new Image("hatsuhinode.png"));
            }
            if (s.equals("p2")) {
               imageView.setImage(new Image("daruma.png"));
            }
            if (s.equals("p3")) {
               imageView.setImage(new Image("tori.png"));
            }
            if (s.equals("s1")) {
               // Sepia level runs from 0 (no tint) to 1 (full tint).
               sT.setLevel(0.2);
               imageView.setEffect(sT);
            }
            if (s.equals("s2")) {
               sT.setLevel(0.5);
               imageView.setEffect(sT);
            }
            if (s.equals("s3")) {
               sT.setLevel(0.8);
               imageView.setEffect(sT);
            }
            if (s.equals("b1")) {
               // A larger Gaussian radius spreads each pixel further, so b3 gives the softest
               // image.
               gB.setRadius(2.0);
               imageView.setEffect(gB);
            }
            if (s.equals("b2")) {
               gB.setRadius(8.0);
               imageView.setEffect(gB);
            }
            if (s.equals("b3")) {
               gB.setRadius(10.0);
               imageView.setEffect(gB);
            }
            if (s.equals("g1")) {
               // Glow level runs from 0 to 1 and sets how strongly the bright areas shine.
               gl.setLevel(0.2);
               imageView.setEffect(gl);
            }
            if (s.equals("g2")) {
               gl.setLevel(0.5);
               imageView.setEffect(gl);
            }
            if (s.equals("g3")) {
               gl.setLevel(0.8);
               imageView.setEffect(gl);
            }
         }
      }

   }

   private class ButtonEventHandler implements EventHandler<ActionEvent> {
      @Override
      public void handle(ActionEvent ev) {
         Button btn = (Button) ev.getTarget();
         String s = btn.getId();
         // Covers the whole canvas in white to erase all stamps, then redraws the same greeting
         // that start draws.
         if (s.equals("clear")) {
            GraphicsContext gc = canvas.getGraphicsContext2D();
            gc.setFill(Color.WHITE);
            gc.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            gc.setFill(Color.RED);
            gc.setFont(new Font("Century", 80.0));
            gc.fillText("謹賀新年", 50, 90);
            gc.setFill(Color.BLACK);
            gc.setFont(new Font("Century", 25.0));
            gc.fillText("今年もよろしくお願いいたします。", 50, 130);
         }
         if (s.equals("save")) {
            // Canvasの年賀状をPNGで保存する。
            try (FileOutputStream out = new FileOutputStream(pathField.getText())) {
               // snapshot with null arguments uses default parameters and makes a new image;
               // SwingFXUtils turns it into a BufferedImage that ImageIO can encode as PNG.
               ImageIO.write(SwingFXUtils.fromFXImage(canvas.snapshot(null, null), null), "png", out);
            } catch (IOException e) {
               System.out.println("保存できませんでした: " + e.getMessage());
            }
         }
      }

   }

   public static void main(String[] args) {
      // launch starts the JavaFX runtime, creates an instance of this class and calls start on the
      // JavaFX application thread.
      launch(args);
   }

}
