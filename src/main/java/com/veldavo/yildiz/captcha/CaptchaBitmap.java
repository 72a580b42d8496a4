/*
 * Renders a captcha. The constructor stores the size and text and draws the bitmap once, so
 * getImage returns the same image on each call and getText the text it shows. drawCaptcha fills a
 * background and draws each character in a random colour and size, with a random vertical jitter
 * and one shared random skew. It then adds a border and, in bold mode, turns each remaining
 * background pixel randomly black or white. Sizes and spacing are scaled by the display metrics of
 * the given context.
 */
package com.veldavo.yildiz.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Random;

/**
 * Bu sınıf captcha üretmeye yarıyor.
 */
public class CaptchaBitmap 
{
	private String text;
    private int width;
    private int height;
    private Bitmap image;
    /**
     * When true, the text uses the bold typeface, 40 dp spacing and noise. When false, it uses
     * monospace, 35 dp spacing and no noise.
     */
    private boolean bold = true;
    private Context context;
 
    /**
     * Palette for the per-character colours. One value appears twice, so it is picked twice as
     * often as each of the others (2 in 16).
     */
    private final static int[] colors = { Color.parseColor("#527C42"), Color.parseColor("#4838FF"),
										  Color.parseColor("#7C3B18"), Color.parseColor("#7F0000"),
										  Color.parseColor("#D69535"), Color.parseColor("#264200"),
										  Color.parseColor("#FF322B"), Color.parseColor("#008C00"),
										  Color.parseColor("#4AC26D"), Color.parseColor("#E4383F"),
										  Color.parseColor("#00AAA1"), Color.parseColor("#531b93"),
										  Color.parseColor("#941751"), Color.parseColor("#011993"),
										  Color.parseColor("#008C00"), Color.parseColor("#ceaf15") 
    };
    /**
     * One skew is picked per image. The two zeros mean an unskewed image in 2 of 6 draws.
     */
    private final static float[] skews = { -0.75f, -0.55f, 0F, 0F, 0.55f, 0.75f };
    /**
     * Text sizes in sp, each scaled by scaledDensity per character; for example, 42 at
     * scaledDensity 2.0 becomes 84 px.
     */
    private final static int[] fontSizes = { 30, 34, 38, 42, 46, 50, 54 };
 
    /**
     * Constructor
     * 
     * @param context
     * @param width Resmin genişliği
     * @param height Resmin yüksekliği
     * @param text Resmin üzerine yazılacak metin
     */
    public CaptchaBitmap(Context context, int width, int height, String text)
    {
        this.context = context;
        this.width = width;
        this.height = height;
        this.text = text;
        render();
    }
 
    /**
     * Resmi oluşturur.
     */
    private void render()
    {
        this.image = drawCaptcha();
    }
    
    /**
     * Resmi verir.
     */
    public Bitmap getImage()
    {
        return this.image;
    }
    
    /**
     * Yazı verir.
     */
    public String getText()
    {
        return this.text;
    }
    
    /**
     * Captcha üretir. 
     */
    private Bitmap drawCaptcha()
    {
    	Paint bp = new Paint();
        bp.setStyle(Paint.Style.STROKE);
        bp.setColor(Color.parseColor("#CCCCCC"));
     
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        // Glyphs are narrowed to 85% of their normal width.
        p.setTextScaleX(0.85F);
         
        if (bold) 
        {
            p.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else 
        {
            p.setTypeface(Typeface.MONOSPACE);
        }
         
        // A bitmap made by createBitmap with a config is mutable, which addNoise's setPixel needs.
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(image);
        c.drawColor(Color.parseColor("#F7F7FF"));
    
        // The baseline starts at a random x in [width/8, width/4] and a random y in [height -
        // height/3, height - height/4]. For example, 240x80 gives x in 30..60 and y in 54..60,
        // both inclusive.
        drawText(c, p, randomInt(width / 8, (width / 8) * 2), 
        			   randomInt(height - (height / 3), height - (height / 4)), bold);
        // The border is drawn after the text. Using width-1 and height-1 keeps it on the last
        // pixel column and row inside the bitmap.
        c.drawRect(0, 0, width -1, height -1, bp);
         
        // Noise comes last, so it only changes pixels still exactly equal to the background
        // colour. Text and border pixels keep their colour.
        if (bold) 
        {
            addNoise(image);
        }
        return image;
    }
     
    /**
     * Arka plan rengindeki pikselleri random bir şekilde siyah ya da beyaz boyar.
     */
    private void addNoise(Bitmap image)
    {
        Random r = new Random();
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                int pixel = image.getPixel(x, y);
                // Matches the opaque background filled in drawCaptcha. Any other pixel is written
                // back unchanged.
                if (pixel == 0xfff7f7ff) 
                {
                    if (r.nextBoolean()) 
                    {
                        pixel = Color.BLACK;
                    }
                    else 
                    {
                        pixel = Color.WHITE;
                    }           
                }
                image.setPixel(x, y, pixel);
            }
        }
    }
     
    /**
     * Resmin üzerine metni yazar.
     */
    private void drawText(Canvas c, Paint p, int x, int y, boolean bold)
    {
        Random r = new Random();
        // The skew is chosen once, so all characters lean the same way.
        p.setTextSkewX(skews[r.nextInt(skews.length)]);
 
        for (int i = 0; i < text.length(); ++i)
        {
        	p.setColor(randomColor());
            p.setTextSize(toScaledPixels(fontSizes[r.nextInt(fontSizes.length)]));
            if (bold)
            {
                // Character i sits i * 40 dp to the right of the start, which is 80 px apart at
                // density 2.0. Its baseline is moved by randomYOffset.
                c.drawText(String.valueOf(text.charAt(i)), x + (i * toPixels(40)), y + randomYOffset(), p);
            }
            else
            {
                c.drawText(String.valueOf(text.charAt(i)), x + (i * toPixels(35)), y + randomYOffset(), p);
            }
        }
    }
     
    /**
     * Random bir integer oluşturur.
     */
    private int randomInt(int min, int max)
    {
        // Inclusive at both ends: min 30 and max 60 give nextInt(31) + 30, so 30..60. max must be
        // at least min, because nextInt rejects a bound of 0 or less.
        return new Random().nextInt((max - min) + 1) + min;
    }
     
    /**
     * Verilen boyutu scaledDensity ile çarpar.
     */
    private float toScaledPixels(float pixels) 
    {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return pixels * scale;
    }
     
    /**
     * Verilen boyutu density ile çarpar.
     */
    private float toPixels(float pixels) 
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return pixels * scale;
    }
     
    /**
     * Random bir sayı oluşturur.
     */
    private int randomYOffset()
    {
        // Offset in -5..4 px, not scaled by density.
        return new Random().nextInt(10) - 5;
    }
     
    /**
     * Random bir renk oluşturur.
     */
    private int randomColor() 
    {
        Random r = new Random();
        return colors[r.nextInt(colors.length)];
    }
}
