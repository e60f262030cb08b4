/*
 * Draws cached images onto a Canvas's Graphics at positions adjusted by per-image anchor offsets
 * from SpriteAnchors, with optional mirroring, quarter-turn rotation, tiling and translucency.
 * Every draw method first maps its image id through loadImage to a slot in imageCache, and most
 * scale coordinates by 14/10 before adding the shared offsetY. Translucency copies the image's
 * ARGB pixels, replaces the alpha of every non-transparent pixel and draws a temporary RGB image,
 * unless noBlend forces the opaque path. render sets the clip and hands painting to the host,
 * while the reset and release methods reinitialize counters or clear cache slots.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * graphics must hold a valid Graphics before any draw method runs, since each one draws through it
 * without a null check.
 */
public class GameState2 extends Canvas implements Runnable {
   SplashScreen host;
   Graphics graphics;
   /**
    * When true, the tinting methods take the opaque path and draw the cached image unchanged,
    * whatever alpha level was asked for.
    */
   boolean noBlend = false;
   public final int[] iconIds;
   public final int[] spriteIds;
   /**
    * Ids whose imageCache slots releaseImages2 sets to null.
    */
   public final int[] unloadIds;
   /**
    * Ids whose imageCache slots releaseUnusedImages sets to null, one at a time.
    */
   public final int[] releaseIds;
   /**
    * Vertical shift added to y after any scaling in every draw method; render resets it to 0
    * before painting.
    */
   int offsetY;
   boolean gamePaused;
   int actionPending;
   int cellCount;
   int currentStep;
   int tick;
   int blinkPhase;
   int[][] animationTable;
   int battleActive;
   int state;
   int counter;
   int[] pathCells;
   String subtitleText;
   int backgroundTiles;
   int screenHeight;
   /**
    * Indexed by the slot number loadImage returns for an image id; released slots are set to null.
    */
   Image[] imageCache;
   int seed;
   int[] flags;

   /**
    * Draws one image with its anchor point at (x, y) scaled by 14/10, so x = 25 lands at 35, and y
    * = 25 with offsetY 8 lands at 43.
    */
   void drawSprite(int x, int y, int imageId, int icon) {
      int borderW = 0;
      int borderH = 0;
      x = x * 14 / 10;
      y = y * 14 / 10 + offsetY;
      int i = loadImage(imageId);
      // Ids of 1128 and above skip the SpriteAnchors lookup and draw with their top-left corner at
      // the point; lower ids subtract the stored x and y offsets.
      if (imageId >= 1128) {
         borderW = 0;
         borderH = 0;
      } else {
         borderW = SpriteAnchors.offsets[imageId][0];
         borderH = SpriteAnchors.offsets[imageId][1];
      }
      graphics.drawImage(imageCache[i], x - borderW, y - borderH, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws an image with its anchor at the scaled point, optionally mirrored; imageId must have a
    * row in SpriteAnchors.offsets, because there is no 1128 cutoff here.
    */
   void drawSpriteMirrored(int x, int y, int imageId, int mirror) {
      int f = 0;
      int xx = 0;
      int yy = 0;
      int i = imageId;
      x = x * 14 / 10;
      y = y * 14 / 10 + offsetY;
      i = loadImage(i);
      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();
      // Mirroring flips the x anchor across the image: with width 30 and anchor 10, xx = 30 - 10 -
      // 1 = 19, so the same pixel column stays on the point. A mirror value other than 0 or 1
      // leaves f at TRANS_NONE and xx at 0, so only the y anchor applies.
      if (mirror == 1) {
         f = Sprite.TRANS_MIRROR;
         xx = imgW - SpriteAnchors.offsets[imageId][0] - 1;
      } else if (mirror == 0) {
         f = Sprite.TRANS_NONE;
         xx = SpriteAnchors.offsets[imageId][0];
      }
      yy = SpriteAnchors.offsets[imageId][1];
      graphics.drawRegion(imageCache[i], 0, 0, imgW, imgH, f, x - xx, y - yy, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Repeats an image over a width by height area starting at the scaled point, optionally
    * translucent; layer, flip and rotation do not affect the drawing.
    */
   void drawTiledTinted(int imageId, int x, int y, int width, int height, int alpha, int layer, int flip, int rotation) {
      int xx = 0;
      int yy = 0;
      int i = imageId;
      int a = alpha;
      x = x * 14 / 10;
      y = y * 14 / 10 + offsetY;
      width = width * 14 / 10;
      height = height * 14 / 10 + offsetY;
      i = loadImage(i);
      if (imageId >= 1128) {
         xx = 0;
         yy = 0;
      } else {
         xx = SpriteAnchors.offsets[imageId][0];
         yy = SpriteAnchors.offsets[imageId][1];
      }
      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();
      // With offsetY at 0, a passed height of -1 is still -1 here, since -14/10 truncates to -1,
      // and it then falls back to getImageDimension(imageId, 2).
      if (height == -1)
         height = getImageDimension(imageId, 2);
      // alpha level index to an 8-bit alpha value
      if ((a = alpha) == 0) {
         a = 0xff;
      } else if (a == 1) {
         a = 0xff * 3 / 4;
      } else if (a == 2) {
         a = 0xff * 2 / 4;
      } else if (a == 3) {
         a = 64;
      }

      // Full opacity or noBlend draws the cached image directly and skips the per-pixel copy.
      if (a == 0xff || noBlend) {
         // Tiles step by the image size until they reach the area's far edge, so the last tile may
         // overhang: width 50 with a 20-pixel image draws at x, x+20 and x+40. A zero or negative
         // width or height draws nothing.
         for (int curX = x; curX < x + width; curX += imgW) {
            for (int curY = y; curY < y + height; curY += imgH)
               graphics.drawRegion(imageCache[i], 0, 0, imgW, imgH, Sprite.TRANS_NONE, curX - xx, curY - yy,
                     Graphics.TOP | Graphics.LEFT);
         }
      } else {
         // The copy is rebuilt on every call, costing one int per pixel plus a new image.
         int[] pixelData = new int[imgW * imgH];
         imageCache[i].getRGB(pixelData, 0, imgW, 0, 0, imgW, imgH);

         for (int count = 0; count < pixelData.length; count++) {
            int p = pixelData[count];

            // The alpha of visible pixels is replaced, not scaled, so fully transparent pixels
            // stay hidden while a half-transparent edge pixel takes the full level a.
            if ((p & 0xff000000) != 0) {
               pixelData[count] = a << 24 | (p & 0xffffff);
            }
         }

         // Passing true keeps the alpha channel of the edited pixels when the image is built.
         Image tempImage = Image.createRGBImage(pixelData, imgW, imgH, true);
         for (int curX = x; curX < x + width; curX += imgW) {
            for (int curY = y; curY < y + height; curY += imgH)
               graphics.drawRegion(tempImage, 0, 0, imgW, imgH, Sprite.TRANS_NONE, curX - xx, curY - yy,
                     Graphics.TOP | Graphics.LEFT);
         }

         // Dropping both references lets the temporary buffers be collected once drawing is done.
         pixelData = null;
         tempImage = null;
      }
   }

   /**
    * flip 1 selects the mirrored transforms and rotation 0 to 3 picks the quarter turn; any other
    * combination leaves f at TRANS_NONE and both anchor offsets at 0.
    */
   void drawSpriteRotated(int x, int y, int imageId, int alpha, int layer, int flip, int rotation) {
      int borderW = 0;
      int borderH = 0;
      int f = 0;
      int i = imageId;
      x = x * 14 / 10;
      y = y * 14 / 10 + offsetY;
      int a = 0;
      i = loadImage(i);
      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();
      // Mirrored without rotation, the x anchor is measured from the right edge: width 30 and
      // anchor x 10 give borderW 20.
      if (flip == 1) {
         if (rotation == 0) {
            f = Sprite.TRANS_MIRROR;
            borderW = imageCache[i].getWidth() - SpriteAnchors.offsets[imageId][0];
            borderH = SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 1) {
            f = Sprite.TRANS_MIRROR_ROT90;
            int w = imageCache[i].getHeight();
            int h = imageCache[i].getWidth();
            borderW = w - SpriteAnchors.offsets[imageId][1];
            borderH = h - SpriteAnchors.offsets[imageId][0];
         } else if (rotation == 2) {
            f = Sprite.TRANS_MIRROR_ROT180;
            imgW = imageCache[i].getWidth();
            imgH = imageCache[i].getHeight();
            borderW = SpriteAnchors.offsets[imageId][0];
            borderH = imgH - SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 3) {
            f = Sprite.TRANS_MIRROR_ROT270;
            int w = imageCache[i].getHeight();
            imgW = imageCache[i].getWidth();
            borderW = SpriteAnchors.offsets[imageId][1];
            borderH = SpriteAnchors.offsets[imageId][0];
         }
      } else if (flip == 0) {
         f = Sprite.TRANS_NONE;
         if (rotation == 0) {

            borderW = SpriteAnchors.offsets[imageId][0];
            borderH = SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 1) {
            // An unmirrored quarter turn measures across from the source height and keeps anchor x
            // as the vertical offset: height 16 and anchor y 4 give borderW 12.
            f = Sprite.TRANS_ROT90;
            int w = imageCache[i].getHeight();
            int h = imageCache[i].getWidth();
            borderW = w - SpriteAnchors.offsets[imageId][1];
            borderH = SpriteAnchors.offsets[imageId][0];
         } else if (rotation == 2) {
            // A half turn measures both anchors from the far edges less one: width 20 and anchor x
            // 5 give borderW 14.
            f = Sprite.TRANS_ROT180;
            int w = imageCache[i].getWidth();
            int h = imageCache[i].getHeight();
            borderW = w - SpriteAnchors.offsets[imageId][0] - 1;
            borderH = h - SpriteAnchors.offsets[imageId][1] - 1;
         } else if (rotation == 3) {
            // Three quarter turns use anchor y across and width minus anchor x down.
            f = Sprite.TRANS_ROT270;
            int w = imageCache[i].getHeight();
            imgW = imageCache[i].getWidth();

            borderW = SpriteAnchors.offsets[imageId][1];
            borderH = imgW - SpriteAnchors.offsets[imageId][0];
         }

      }

      switch (alpha) {
         case 0:
            a = 0xff;
            break;
         case 1:
            a = 0xff * 6 / 8;
            break;
         case 2:
            a = 0xff * 4 / 8;
            break;
         case 3:
            a = 64;
            break;
         case 4:
            a = 25;
            break;
         case 5:
            a = 0;
            break;
      }

      // Width and height are re-read from the cache because drawRegion takes its source region in
      // untransformed coordinates.
      imgW = imageCache[i].getWidth();
      imgH = imageCache[i].getHeight();

      graphics.drawRegion(imageCache[i], 0, 0, imgW, imgH, f, x - borderW, y - borderH,
            Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Uses the same anchor handling as drawSpriteRotated, but an alpha level below full opacity
    * draws a translucent copy; levels outside 0 to 5 fall back to full opacity through the default
    * case.
    */
   void drawSpriteRotatedTinted(int x, int y, int imageId, int alpha, int layer, int flip, int rotation) {
      int borderW = 0;
      int borderH = 0;
      int f = 0;
      int i = imageId;
      x = x * 14 / 10;
      y = y * 14 / 10 + offsetY;
      int a = 0;
      i = loadImage(i);
      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();
      if (flip == 1) {
         if (rotation == 0) {
            f = Sprite.TRANS_MIRROR;
            borderW = imageCache[imageId].getWidth() - SpriteAnchors.offsets[imageId][0];
            borderH = SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 1) {
            f = Sprite.TRANS_MIRROR_ROT90;
            int w = imageCache[i].getHeight();
            int h = imageCache[i].getWidth();
            borderW = w - SpriteAnchors.offsets[imageId][1];
            borderH = h - SpriteAnchors.offsets[imageId][0];
         } else if (rotation == 2) {
            f = Sprite.TRANS_MIRROR_ROT180;
            imgW = imageCache[i].getWidth();
            imgH = imageCache[i].getHeight();
            borderW = SpriteAnchors.offsets[imageId][0];
            borderH = imgH - SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 3) {
            f = Sprite.TRANS_MIRROR_ROT270;
            int w = imageCache[i].getHeight();
            imgH = imageCache[i].getWidth();
            borderW = SpriteAnchors.offsets[imageId][1];
            borderH = SpriteAnchors.offsets[imageId][0];
         }
      } else if (flip == 0) {
         if (rotation == 0) {
            f = Sprite.TRANS_NONE;
            borderW = SpriteAnchors.offsets[imageId][0];
            borderH = SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 1) {
            f = Sprite.TRANS_ROT90;
            int w = imageCache[i].getHeight();
            int h = imageCache[i].getHeight();
            borderW = w - SpriteAnchors.offsets[imageId][1];
            borderH = SpriteAnchors.offsets[imageId][0];
         } else if (rotation == 2) {
            f = Sprite.TRANS_ROT180;
            int w = imageCache[i].getWidth();
            int h = imageCache[i].getHeight();
            borderW = w - SpriteAnchors.offsets[imageId][0] - 1;
            borderH = h - SpriteAnchors.offsets[imageId][1] - 1;
         } else if (rotation == 3) {
            f = Sprite.TRANS_ROT270;
            int w = imageCache[i].getHeight();
            imgH = imageCache[i].getWidth();
            borderW = SpriteAnchors.offsets[imageId][1];
            borderH = imgH - SpriteAnchors.offsets[imageId][0];
         }
      }

      // Levels 0 to 5 give 255, 191, 127, 64, 25 and 0; level 5 makes every pixel fully
      // transparent.
      switch (alpha) {
         case 0:
            a = 0xff;
            break;
         case 1:
            a = 0xff * 6 / 8;
            break;
         case 2:
            a = 0xff * 4 / 8;
            break;
         case 3:
            a = 64;
            break;
         case 4:
            a = 25;
            break;
         case 5:
            a = 0;
            break;
         default:
            a = 0xff;
            break;
      }

      imgW = imageCache[i].getWidth();
      imgH = imageCache[i].getHeight();
      if (a == 0xff || noBlend) {

         graphics.drawRegion(imageCache[i], 0, 0, imgW, imgH, f, x - borderW, y - borderH,
               Graphics.TOP | Graphics.LEFT);
      } else {

         // The copy is built from the untransformed pixels and f is applied by drawRegion, so
         // mirroring and rotation still hold on the translucent path.
         int[] pixelData = new int[imgW * imgH];
         imageCache[i].getRGB(pixelData, 0, imgW, 0, 0, imgW, imgH);

         for (int count = 0; count < pixelData.length; count++) {
            int p = pixelData[count];

            if ((p & 0xff000000) != 0) {
               pixelData[count] = a << 24 | (p & 0xffffff);
            }
         }

         Image tempImage = Image.createRGBImage(pixelData, imgW, imgH, true);

         graphics.drawRegion(tempImage, 0, 0, imgW, imgH, f, x - borderW, y - borderH, Graphics.TOP | Graphics.LEFT);

         pixelData = null;
         tempImage = null;
      }
   }

   /**
    * Draws a string with no 14/10 scaling; only offsetY is added. flag 0 centers on x, 1 starts at
    * x, 2 ends at x, and any other flag sets the color but draws nothing.
    */
   void drawText2(int x, int y, String text, int color, int flag) {
      y += offsetY;

      graphics.setColor(color);

      if (flag == 0) {
         graphics.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
      } else if (flag == 1) {
         graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
      } else if (flag == 2) {
         graphics.drawString(text, x, y, Graphics.TOP | Graphics.RIGHT);
      }
   }

   /**
    * Draws an image at the unscaled point, with only offsetY added, less its anchor; ids of 1128
    * and above get no anchor.
    */
   void drawSpriteClipped(int x, int y, int imageId, int icon) {
      int borderW = 0;
      int borderH = 0;
      makeColor(32, 144, 32);
      y += offsetY;
      int i = loadImage(imageId);
      if (imageId >= 1128) {
         borderW = 0;
         borderH = 0;
      } else {
         borderW = SpriteAnchors.offsets[imageId][0];
         borderH = SpriteAnchors.offsets[imageId][1];
      }

      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();

      // The clip values measure how far the anchored image crosses the left and top edges: anchor
      // x 10 at x 4 gives clipX1 6 and clipX2 0.
      int clipX1 = max(0, borderW - x);
      int clipY1 = max(0, borderH - y);
      int clipX2 = max(0, x - borderW);
      int clipY2 = max(0, y - borderH);
      int clipW = min(imgW, imgW - clipX1);
      int clipH = min(imgH, imgH - clipY1);

      graphics.drawImage(imageCache[i], x - borderW, y - borderH, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws an image at the unscaled point with its anchor, nudging some ids: 803, 42 and 44 add
    * one to the y anchor so the image sits one pixel higher, and 804 and 43 add two to the x
    * anchor so it sits two pixels further left.
    */
   void drawIcon(int x, int y, int imageId) {
      int iconW = 0;
      int iconH = 0;
      int i = 0;
      y += offsetY;
      i = loadImage(imageId);
      if (imageId == 803) {
         iconW = SpriteAnchors.offsets[imageId][0];
         iconH = SpriteAnchors.offsets[imageId][1] + 1;
      } else if (imageId == 804) {
         iconW = SpriteAnchors.offsets[imageId][0] + 2;
         iconH = SpriteAnchors.offsets[imageId][1];
      } else if (imageId == 42) {
         iconW = SpriteAnchors.offsets[imageId][0];
         iconH = SpriteAnchors.offsets[imageId][1] + 1;
      } else if (imageId == 43) {
         iconW = SpriteAnchors.offsets[imageId][0] + 2;
         iconH = SpriteAnchors.offsets[imageId][1];
      } else if (imageId == 44) {
         iconW = SpriteAnchors.offsets[imageId][0];
         iconH = SpriteAnchors.offsets[imageId][1] + 1;
      } else if (imageId >= 1128) {
         iconW = 0;
         iconH = 0;
      } else {
         iconW = SpriteAnchors.offsets[imageId][0];
         iconH = SpriteAnchors.offsets[imageId][1];
      }

      graphics.drawImage(imageCache[i], x - iconW, y - iconH, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Tiles an image over an area without scaling and without any anchor, since xx and yy stay 0;
    * only y is shifted by offsetY. Alpha levels map as in drawTiledTinted.
    */
   void drawTiledRegion(int imageId, int x, int y, int width, int height, int alpha, int layer, int flip, int rotation) {
      int xx = 0;
      int yy = 0;
      int borderH = 0;
      int i = imageId;
      y += offsetY;
      int a = alpha;
      i = loadImage(i);
      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();
      if ((a = alpha) == 0) {
         a = 0xff;
      } else if (a == 1) {
         a = 0xff * 3 / 4;
      } else if (a == 2) {
         a = 0xff * 2 / 4;
      } else if (a == 3) {
         a = 64;
      }

      if (a == 0xff || noBlend) {
         // Width 50 with a 20-pixel image draws tiles at x, x+20 and x+40, so the last one may
         // spill past the area.
         for (int curX = x; curX < x + width; curX += imgW) {
            for (int curY = y; curY < y + height; curY += imgH)
               graphics.drawRegion(imageCache[i], 0, 0, imgW, imgH, Sprite.TRANS_NONE, curX - xx, curY - yy,
                     Graphics.TOP | Graphics.LEFT);
         }
      } else {
         int[] pixelData = new int[imgW * imgH];
         imageCache[i].getRGB(pixelData, 0, imgW, 0, 0, imgW, imgH);

         for (int count = 0; count < pixelData.length; count++) {
            int p = pixelData[count];

            if ((p & 0xff000000) != 0) {
               pixelData[count] = a << 24 | (p & 0xffffff);
            }
         }

         Image tempImage = Image.createRGBImage(pixelData, imgW, imgH, true);
         for (int curX = x; curX < x + width; curX += imgW) {
            for (int curY = y; curY < y + height; curY += imgH)
               graphics.drawRegion(tempImage, 0, 0, imgW, imgH, Sprite.TRANS_NONE, curX - xx, curY - yy,
                     Graphics.TOP | Graphics.LEFT);
         }

         pixelData = null;
         tempImage = null;
      }
   }

   /**
    * Uses the same flip and rotation anchors as drawSpriteRotated but leaves x unscaled and only
    * shifts y by offsetY.
    */
   void drawSpriteRotatedAt(int x, int y, int imageId, int alpha, int layer, int flip, int rotation) {
      int borderW = 0;
      int borderH = 0;
      int xx = 0;
      int yy = 0;
      int i = imageId;
      int f = 0;
      y += offsetY;
      i = loadImage(i);
      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();
      if (flip == 1) {
         if (rotation == 0) {
            f = Sprite.TRANS_MIRROR;
            borderW = imageCache[i].getWidth() - SpriteAnchors.offsets[imageId][0];
            borderH = SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 1) {
            f = Sprite.TRANS_MIRROR_ROT90;
            int w = imageCache[i].getHeight();
            int h = imageCache[i].getWidth();
            borderW = w - SpriteAnchors.offsets[imageId][1];
            borderH = h - SpriteAnchors.offsets[imageId][0];
         } else if (rotation == 2) {
            f = Sprite.TRANS_MIRROR_ROT180;
            imgW = imageCache[i].getWidth();
            imgH = imageCache[i].getHeight();
            borderW = SpriteAnchors.offsets[imageId][0];
            borderH = imgH - SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 3) {
            f = Sprite.TRANS_MIRROR_ROT270;
            xx = imageCache[i].getHeight();
            yy = imageCache[i].getWidth();
            borderW = SpriteAnchors.offsets[imageId][1];
            borderH = SpriteAnchors.offsets[imageId][0];
         }
      } else if (flip == 0) {
         if (rotation == 0) {
            f = Sprite.TRANS_NONE;
            borderW = SpriteAnchors.offsets[imageId][0];
            borderH = SpriteAnchors.offsets[imageId][1];
         } else if (rotation == 1) {
            f = Sprite.TRANS_ROT90;
            int w = imageCache[i].getHeight();
            imgW = imageCache[i].getWidth();
            borderW = w - SpriteAnchors.offsets[imageId][1];
            borderH = SpriteAnchors.offsets[imageId][0];
         } else if (rotation == 2) {
            f = Sprite.TRANS_ROT180;
            int w = imageCache[i].getWidth();
            int h = imageCache[i].getHeight();
            borderW = w - SpriteAnchors.offsets[imageId][0] - 1;
            borderH = h - SpriteAnchors.offsets[imageId][1] - 1;
         } else if (rotation == 3) {
            f = Sprite.TRANS_ROT270;
            xx = imageCache[i].getHeight();
            yy = imageCache[i].getWidth();
            borderW = SpriteAnchors.offsets[imageId][1];
            borderH = yy - SpriteAnchors.offsets[imageId][0];
         }
      }

      switch (alpha) {
         case 0:
            alpha = 0xff;
            break;
         case 1:
            alpha = 0xff * 6 / 8;
            break;
         case 2:
            alpha = 0xff * 4 / 8;
            break;
         case 3:
            alpha = 64;
            break;
         case 4:
            alpha = 25;
            break;
         case 5:
            alpha = 0;
            break;
      }

      int w = imageCache[i].getWidth();
      int h = imageCache[i].getHeight();
      // Only a level of -1 reaches this branch, since the switch never yields -1; both branches
      // finish by drawing the cached image with transform f.
      if (alpha == -1) {
         int[] pixelData = new int[w * h];
         imageCache[i].getRGB(pixelData, 0, w, 0, 0, w, h);

         for (int count = 0; count < pixelData.length; count++) {
            int p = pixelData[count];

            if ((p & 0xff000000) != 0) {
               pixelData[count] = alpha << 24 | (p & 0xffffff);
            }
         }

         Image tempImage = Image.createRGBImage(pixelData, w, h, true);

         graphics.drawRegion(imageCache[i], 0, 0, w, h, f, x - borderW, y - borderH,
               Graphics.TOP | Graphics.LEFT);

         pixelData = null;
         tempImage = null;
      } else {
         graphics.drawRegion(imageCache[i], 0, 0, w, h, f, x - borderW, y - borderH,
               Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * Draws an image with its top-left corner at the unscaled point, y shifted by offsetY; borderW
    * and borderH stay 0, and flip and rotation do not change the result.
    */
   void drawSpriteAlpha(int x, int y, int imageId, int alpha, int layer, int flip, int rotation) {
      int borderW = 0;
      int borderH = 0;
      int i = loadImage(imageId);
      y += offsetY;

      // Levels 0 to 5 map to 255, 191, 127, 64, 25 and 0; other values pass through as raw alpha,
      // so 200 tints every visible pixel to 200.
      switch (alpha) {
         case 0:
            alpha = 0xff;
            break;
         case 1:
            alpha = 0xff * 6 / 8;
            break;
         case 2:
            alpha = 0xff * 4 / 8;
            break;
         case 3:
            alpha = 64;
            break;
         case 4:
            alpha = 25;
            break;
         case 5:
            alpha = 0;
            break;
      }

      int imgW = imageCache[i].getWidth();
      int imgH = imageCache[i].getHeight();
      if (alpha == 0xff || noBlend) {
         graphics.drawRegion(imageCache[i], 0, 0, imgW, imgH, Sprite.TRANS_NONE, x - borderW, y - borderH,
               Graphics.TOP | Graphics.LEFT);
      } else {
         // The translucent path builds a one-off ARGB copy on each call, as the tiled methods do.
         int[] pixelData = new int[imgW * imgH];
         imageCache[i].getRGB(pixelData, 0, imgW, 0, 0, imgW, imgH);

         for (int count = 0; count < pixelData.length; count++) {
            int p = pixelData[count];

            if ((p & 0xff000000) != 0) {
               pixelData[count] = alpha << 24 | (p & 0xffffff);
            }
         }

         Image tempImage = Image.createRGBImage(pixelData, imgW, imgH, true);
         graphics.drawRegion(tempImage, 0, 0, imgW, imgH, Sprite.TRANS_NONE, x - borderW, y - borderH,
               Graphics.TOP | Graphics.LEFT);

         pixelData = null;
         tempImage = null;
      }
   }

   /**
    * Touches only cellCount and blinkPhase; other counters keep their values, unlike resetGame,
    * which sets blinkPhase to 0.
    */
   void resetDrawState() {
      cellCount = 0;
      blinkPhase = 0xa;
   }

   /**
    * Resets offsetY to 0 so the draw methods add no vertical shift while the host paints, and
    * clips to backgroundTiles by screenHeight. The clip is set before the host loads sprites and
    * paints its animation into graphics.
    */
   void render() {
      offsetY = 0;
      setClipClamped(0, 0, backgroundTiles, screenHeight);
      host.loadSprites();

      host.paintAnimation(graphics);
   }

   /**
    * Clears every imageCache slot listed in unloadIds, then requests one collection; an id listed
    * twice is simply cleared twice.
    */
   void releaseImages2() {
      int i = 0;

      for (i = 0; i < unloadIds.length; i++) {
         imageCache[unloadIds[i]] = null;
      }

      // System.gc is only a request, so memory may not be reclaimed at once.
      System.gc();
   }

   void updateTick(int i) {
   }

   /**
    * Restores starting values: step 4, no pending action, unpaused, battleActive -1 and chosen
    * animationTable entries. animationTable needs at least four rows of two entries, or this
    * throws ArrayIndexOutOfBoundsException.
    */
   void resetGame() {
      currentStep = 4;
      cellCount = 0;
      // Only these five entries are reset; the rest of the table keeps its values.
      animationTable[3][1] = -108;
      animationTable[0][1] = 0;
      animationTable[1][1] = 0;
      animationTable[2][0] = 0;
      animationTable[2][1] = 0;
      blinkPhase = 0;
      actionPending = 0;
      gamePaused = false;
      battleActive = -1;
   }

   /**
    * Works like releaseImages2 but over releaseIds, and it requests a collection after each slot
    * instead of once at the end.
    */
   void releaseUnusedImages() {
      for (int i = 0; i < releaseIds.length; ++i) {
         imageCache[releaseIds[i]] = null;

         System.gc();
      }

   }

}
