// Stand-in for Minecraft's GuiGraphicsExtractor: paints plain rectangles and text onto a BufferedImage
// through pose(), and records the texts and blits drawn (in screen coordinates).
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /**
     * The GUI size is fixed here, where Minecraft's follows the window size and GUI scale.
     */
    public static final int WIDTH = 480, HEIGHT = 270;
    private static final java.awt.Font AWT_FONT;

    static {
        System.setProperty("java.awt.headless", "true");
        AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    }

    public record DrawnText(String text, int x, int y, int color) {
    }

    public record Blit(String texture, int x, int y, int width, int height) {
    }

    private final BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
    private final Graphics2D g = this.image.createGraphics();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<Blit> blits = new ArrayList<>();

    public GuiGraphicsExtractor() {
        this.g.setComposite(AlphaComposite.SrcOver);
        this.g.setFont(AWT_FONT);
        this.g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public BufferedImage image() {
        return this.image;
    }

    public List<DrawnText> texts() {
        return this.texts;
    }

    public List<Blit> blits() {
        return this.blits;
    }

    public int guiWidth() {
        return WIDTH;
    }

    public int guiHeight() {
        return HEIGHT;
    }

    public Matrix3x2fStack pose() {
        return this.pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        paint(x1, y1, x2, y2, new Color(argb, true));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int topArgb, int bottomArgb) {
        paint(x1, y1, x2, y2, new GradientPaint(0, y1, new Color(topArgb, true), 0, y2, new Color(bottomArgb, true)));
    }

    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void text(Font font, String text, int x, int y, int argb) {
        text(font, text, x, y, argb, true);
    }

    // Like Minecraft: a colour with alpha 0 draws nothing; the shadow is the colour at a quarter brightness, 1 px off
    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (text == null || text.isEmpty() || (argb >>> 24) == 0) {
            return;
        }
        if (shadow) {
            glyphs(text, x + 1, y + 1, argb & 0xFF000000 | (argb >> 2 & 0x3F3F3F));
        }
        // The font argument is ignored and glyphs come from the fixed AWT monospaced font, where
        // Minecraft draws with the given Font.
        glyphs(text, x, y, argb);
        Vector2f at = this.pose.transformPosition(x, y, new Vector2f());
        this.texts.add(new DrawnText(text, Math.round(at.x), Math.round(at.y), argb));
    }

    public void centeredText(Font font, String text, int centerX, int y, int argb) {
        text(font, text, centerX - font.width(text) / 2, y, argb);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        // The pipeline, u, v and texture size are ignored: a flat rectangle is painted, where
        // Minecraft samples the texture.
        textured(texture.toString(), x, y, width, height, 0xFFFFFFFF);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, 0xFFFFFFFF);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        textured(sprite.toString(), x, y, width, height, color);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            // A flat 16 by 16 rectangle stands in for the item model that Minecraft draws; the
            // stack count is left to the caller.
            textured("item/" + stack.getItem().id(), x, y, 16, 16, 0xFFFFFFFF);
        }
    }

    // A texture is painted as one rectangle in a colour taken from its name, tinted by color
    private void textured(String texture, int x, int y, int width, int height, int color) {
        int base = 0xFF000000 | texture.hashCode() * 0x9E3779B1 >>> 8;
        int tinted = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            tinted |= ((base >>> shift & 0xFF) * (color >>> shift & 0xFF) / 255) << shift;
        }
        fill(x, y, x + width, y + height, tinted);
        Vector2f from = this.pose.transformPosition(x, y, new Vector2f());
        Vector2f to = this.pose.transformPosition(x + width, y + height, new Vector2f());
        this.blits.add(new Blit(texture, Math.round(from.x), Math.round(from.y), Math.round(to.x - from.x), Math.round(to.y - from.y)));
    }

    private void paint(int x1, int y1, int x2, int y2, java.awt.Paint paint) {
        applyPose();
        this.g.setPaint(paint);
        this.g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    // Glyphs sit on a 6 px grid like the stand-in Font measures them, baseline 7 px below y
    private void glyphs(String text, int x, int y, int argb) {
        applyPose();
        this.g.setPaint(new Color(argb, true));
        for (int i = 0; i < text.length(); i++) {
            this.g.drawString(String.valueOf(text.charAt(i)), x + i * Font.CHAR_WIDTH, y + 7);
        }
    }

    private void applyPose() {
        this.g.setTransform(new AffineTransform(this.pose.m00, this.pose.m01, this.pose.m10, this.pose.m11, this.pose.m20, this.pose.m21));
    }
}
