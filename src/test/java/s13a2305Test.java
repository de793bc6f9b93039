/*
 * Tests a greeting-card JavaFX app by starting the toolkit once and building a fresh stage for
 * each test, then reaching its menu bar, image view and canvas through the scene layout. Actions,
 * clicks and snapshots run on the FX thread through fx, which blocks the test until the task ends
 * or ten seconds pass. Menu items and buttons are fired by id, and results are checked from canvas
 * pixels or a saved PNG.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Point2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.effect.Glow;
import javafx.scene.effect.SepiaTone;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// 年賀状作成アプリを起動し、そのノードを通して操作する。
class s13a2305Test {

   private Stage stage;
   private MenuBar menuBar;
   private ImageView imageView;
   private Canvas canvas;

   @BeforeAll
   static void startFx() throws Exception {
      CountDownLatch started = new CountDownLatch(1);
      // Platform.startup may be called only once per JVM, so it runs in BeforeAll, and the latch
      // waits until the toolkit is ready.
      Platform.startup(started::countDown);
      started.await(10, TimeUnit.SECONDS);
      // closeApp closes the only window after each test, and without this the FX runtime would
      // exit, so later runLater tasks would never run.
      Platform.setImplicitExit(false);
   }

   @BeforeEach
   void startApp() throws Exception {
      fx(() -> {
         stage = new Stage();
         new s13a2305().start(stage);
         // The casts assume a VBox root whose first child is a BorderPane with the menu bar on top
         // and the picture in the centre, plus a Canvas among the VBox children; any other layout
         // throws here.
         VBox vbox = (VBox) stage.getScene().getRoot();
         BorderPane panel = (BorderPane) vbox.getChildren().get(0);
         menuBar = (MenuBar) panel.getTop();
         imageView = (ImageView) panel.getCenter();
         canvas = (Canvas) vbox.getChildren().filtered(n -> n instanceof Canvas).get(0);
         return null;
      });
   }

   @AfterEach
   void closeApp() throws Exception {
      fx(() -> {
         stage.close();
         return null;
      });
   }

   /**
    * Wrapping the callable in a FutureTask rethrows its exception here as an ExecutionException,
    * and get throws a TimeoutException after ten seconds.
    */
   static <T> T fx(Callable<T> c) throws Exception {
      FutureTask<T> task = new FutureTask<>(c);
      Platform.runLater(task);
      return task.get(10, TimeUnit.SECONDS);
   }

   /**
    * Searches depth first, descending into nested menus, and returns the first item with the id,
    * or null if none has it.
    */
   private static MenuItem find(List<MenuItem> items, String id) {
      for (MenuItem mi : items) {
         if (id.equals(mi.getId()))
            return mi;
         if (mi instanceof Menu) {
            MenuItem found = find(((Menu) mi).getItems(), id);
            if (found != null)
               return found;
         }
      }
      return null;
   }

   private void fire(String id) throws Exception {
      fx(() -> {
         // List.copyOf turns the List of Menu into a List of MenuItem for find; an id that matches
         // no item falls back to a button looked up by CSS id.
         MenuItem mi = find(List.copyOf(menuBar.getMenus()), id);
         if (mi != null) {
            mi.fire();
         } else {
            ((Button) stage.getScene().lookup("#" + id)).fire();
         }
         return null;
      });
   }

   private void click(double x, double y) throws Exception {
      fx(() -> {
         // The MouseEvent constructor takes scene coordinates, so the canvas-local point is
         // converted first.
         Point2D p = canvas.localToScene(x, y);
         Event.fireEvent(canvas, new MouseEvent(MouseEvent.MOUSE_CLICKED, p.getX(), p.getY(), 0, 0,
               MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, true, null));
         return null;
      });
   }

   private PixelReader pixels() throws Exception {
      return fx(() -> canvas.snapshot(null, null).getPixelReader());
   }

   // 挨拶（赤い文字）が描かれているか。
   private static boolean greetingDrawn(PixelReader pr) {
      // Scans x 50 to 379 and y 20 to 99, treating any pixel with red above 0.8 and green below
      // 0.3 as greeting text.
      for (int x = 50; x < 380; x++)
         for (int y = 20; y < 100; y++)
            if (pr.getColor(x, y).getRed() > 0.8 && pr.getColor(x, y).getGreen() < 0.3)
               return true;
      return false;
   }

   @Test
   void startShowsFirstPictureAndGreeting() throws Exception {
      assertEquals("年賀状作成アプリ", stage.getTitle());
      assertTrue(imageView.getImage().getUrl().endsWith("hatsuhinode.png"));
      assertFalse(imageView.getImage().isError());
      assertEquals(2, menuBar.getMenus().size());
      assertTrue(greetingDrawn(pixels()));
   }

   @Test
   void pictureChangeShowsDarumaAndDropsEffect() throws Exception {
      // An effect is set first so that its removal by the picture change can be seen.
      fire("s1");
      assertNotNull(imageView.getEffect());
      fire("p2");
      assertTrue(imageView.getImage().getUrl().endsWith("daruma.png"));
      assertNull(imageView.getEffect());
   }

   @Test
   void effectsSetLevelAndRadius() throws Exception {
      fire("s2");
      assertEquals(0.5, ((SepiaTone) imageView.getEffect()).getLevel());
      fire("b3");
      assertEquals(10.0, ((GaussianBlur) imageView.getEffect()).getRadius());
      fire("g1");
      assertEquals(0.2, ((Glow) imageView.getEffect()).getLevel());
   }

   @Test
   void clickStampsKadomatsuCentred() throws Exception {
      click(300, 220);
      PixelReader pr = pixels();
      // The click point and a point 19 left and 29 up must be covered, while 22 left on the same
      // row stays white, so a stamp drawn with its corner at the click fails.
      assertNotEquals(Color.WHITE, pr.getColor(300, 220));
      assertNotEquals(Color.WHITE, pr.getColor(281, 191));
      assertEquals(Color.WHITE, pr.getColor(278, 220));
   }

   @Test
   void clearWhitensStampKeepsGreeting() throws Exception {
      click(300, 220);
      fire("clear");
      PixelReader pr = pixels();
      assertEquals(Color.WHITE, pr.getColor(300, 220));
      assertTrue(greetingDrawn(pr));
   }

   @Test
   void saveWritesCardToFieldPathAndSurvivesEmptyField(@TempDir Path dir) throws Exception {
      click(300, 220);
      // Takes the first node with the text-field style class as the path field.
      TextField field = (TextField) stage.getScene().lookup(".text-field");
      File file = dir.resolve("card.png").toFile();
      fx(() -> {
         field.setText(file.getPath());
         return null;
      });
      fire("save");
      BufferedImage card = ImageIO.read(file);
      assertEquals(425, card.getWidth());
      assertEquals(300, card.getHeight());
      // 0xffffffff is opaque white in ARGB, so the stamp must appear in the saved card.
      assertNotEquals(0xffffffff, card.getRGB(300, 220));
      fx(() -> {
         field.setText("");
         return null;
      });
      // Saving with an empty path must leave the stage open rather than end the app.
      fire("save");
      assertTrue(stage.isShowing());
   }
}
