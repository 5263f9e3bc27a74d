/*
 * Builds an image button whose background comes from a drawable resource, optionally with an icon
 * centered on it, and paints a one- or two-line label over it in onDraw. The XML constructor reads
 * the image, icon, textColor, fontSize, addX and mainText attributes. It then calls setImage to
 * build the normal and pressed bitmaps and stores the text settings that onDraw reads. The shared
 * scale factor shrinks the bitmaps in res2bmp and the font size and horizontal offset in onDraw.
 * onTouchEvent records presses in btn_down and returns true on every path.
 */
package jp.selsaza.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;

public class UIButton extends ImageButton{

	public float textX = 0;
	public float textY = 0;
	public float textSubX = 0;
	public float textSubY = 0;
	public float addX = 0;
	/**
	 * Shared shrink factor for decoded bitmaps, font size and addX; 0.333 turns a 300-pixel-wide
	 * image into 99 pixels.
	 */
	public float scale = 0.333f;
	public float fontSize = 40f;
	public String mainText;
	private Boolean btn_down;
	private Long textColor;
	public UIButton(Context context) {
		super(context);
	}

	public UIButton(Context context, AttributeSet attrs) {
		super(context, attrs);
        // getIdentifier returns 0 when no drawable of that name exists, which makes setImage skip
        // the background or the icon.
        int resIdimage = getResources().getIdentifier(
                attrs.getAttributeValue(null, "image"), "drawable",
                context.getPackageName());
        int resIdIcon = getResources().getIdentifier(
                attrs.getAttributeValue(null, "icon"), "drawable",
                context.getPackageName());

        setImage(context, resIdimage, resIdIcon);
        String color = attrs.getAttributeValue(null, "textColor");
        if(color != null){
        	Log.d("UIButton", "textColor : " + color);
        	// Long.decode accepts hex such as 0xFFFF0000, which is too large for a positive int;
        	// onDraw later narrows it to the int ARGB color -65536.
        	textColor = Long.decode(color);
        	Log.d("UIButton", "textColor : " + textColor.toString());
        }else{
        	textColor = new Long(Color.BLACK);
        }
        String tmpFontSize = attrs.getAttributeValue(null, "fontSize");
        if(tmpFontSize != null){
        	// fontSize and addX must be plain integers; any other text makes parseInt throw out of
        	// the constructor.
        	fontSize = Integer.parseInt(attrs.getAttributeValue(null, "fontSize"));
        }
        String tmpAddX = attrs.getAttributeValue(null, "addX");
        if(tmpAddX != null){
        	addX = Integer.parseInt(tmpAddX);
        }
        this.mainText = attrs.getAttributeValue(null, "mainText");
        this.btn_down = false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		/*　Font情報用インスタンスの生成　*/
		Paint mainTextPaint = new Paint();
		// With the defaults, 40 * 0.333 + 0.5 gives a text size of about 13.82.
		float localfontsize = fontSize * scale + 0.5f;
		//押下のとき・非押下のとき色を変える
		if(btn_down){
			mainTextPaint.setColor(Color.BLACK);
		}else{
			mainTextPaint.setColor(Color.WHITE);
		}
		mainTextPaint.setTextSize(localfontsize);
		mainTextPaint.setAntiAlias(true);
		mainTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// Narrowing the long keeps its low 32 bits, which form the ARGB int.
		mainTextPaint.setColor((int)(long)textColor);
		if(mainText!=null){
			// Only the first two lines are drawn when the text contains line breaks.
			String[] strs = mainText.split("\n");
			if(strs.length > 1){
				float width = this.getWidth();
				float height = this.getHeight();
				Paint.FontMetrics fontMetrics =  mainTextPaint.getFontMetrics();
				float textWidth = mainTextPaint.measureText(strs[0]);
				this.textX = width/2 - textWidth/2 +addX*scale;
				// Ascent is negative, so subtracting half of descent plus ascent centers the
				// glyphs on the quarter-height line, and the second baseline lands at twice textY;
				// with height 100, ascent -12 and descent 3, this gives 29.5 and 59.
				this.textY = height/4 -(fontMetrics.descent + fontMetrics.ascent)/2;
				fontMetrics =  mainTextPaint.getFontMetrics();
				textWidth = mainTextPaint.measureText(strs[1]);
				this.textSubX = width/2 - textWidth/2 +addX*scale;
				this.textSubY =  height/4 -(fontMetrics.descent + fontMetrics.ascent)/2 + textY;
			    // Both lines are pushed down by the same scaled gap, about 3.16 pixels at scale
			    // 0.333.
			    float addY = 8f*scale + 0.5f;
				canvas.drawText(strs[0], textX, textY+addY, mainTextPaint);
				canvas.drawText(strs[1], textSubX, textSubY+addY, mainTextPaint);
			}else{
				Paint.FontMetrics fontMetrics =  mainTextPaint.getFontMetrics();
				float textWidth = mainTextPaint.measureText(mainText);
				float width = this.getWidth();
				float height = this.getHeight();
				this.textX = width/2 - textWidth/2 +addX*scale;
				// With height 100, ascent -12 and descent 3, the baseline is at 54.5, which
				// centers the glyphs vertically.
				this.textY = height/2 -(fontMetrics.descent + fontMetrics.ascent)/2;
				canvas.drawText(mainText, textX, textY, mainTextPaint);
			}
		}
	}

	/*button画像を作成するメソッド
	 * 引数は左から コンテキスト,通常画像,アイコン画像*/
	public void setImage(Context context, int maindrawable, int subdrawable) {
		Bitmap backimage =null;
		// 背景
		if  (maindrawable > 0) {
			backimage = res2bmp(context, maindrawable);

			if (subdrawable > 0){
				// アイコン
				Bitmap iconimage= res2bmp(context, subdrawable);

				// お絵描きできる状態にする
				int width = backimage.getWidth();
				int height = backimage.getHeight();
				// A new bitmap is needed because bitmaps decoded from resources are immutable and
				// cannot back a Canvas.
				Bitmap  newBitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
				Canvas offScreen = new Canvas(newBitmap);
				offScreen.drawBitmap(backimage, 0f, 0f, null);

				// 背景にアイコンを重ね合わせる
				int posx = width / 2 - iconimage.getWidth()  / 2;
				int posy = height / 2 - iconimage.getHeight()  / 2;
				offScreen.drawBitmap(iconimage,posx, posy, null);

				// image変数に描いた絵をセットする
				backimage.recycle();
				backimage = newBitmap;
			}

			// Multiplying by light gray darkens every pixel, which gives the pressed look.
			Bitmap pressed = filterBmp(backimage, Color.LTGRAY, PorterDuff.Mode.MULTIPLY);//ボタン

			// ステータスごとのドローアブルを作成
			StateListDrawable drawables = new StateListDrawable();
			int statePressed = android.R.attr.state_pressed;
			// StateListDrawable uses the first matching state set, and the empty set matches every
			// state, so the pressed entry must be added first.
			drawables.addState(new int[] {statePressed}, new BitmapDrawable(pressed));
			drawables.addState(new int[] {}, new BitmapDrawable(backimage));
			setBackgroundDrawable(drawables);

			// 内部指定
			setScaleType(ImageView.ScaleType.FIT_CENTER);

			// 最大サイズを設定
		    this.setMaxHeight(20);
		    this.setMaxWidth(10);

		}

	}

	/*指定したビットマップに対し指定した色で指定したフィルターをかける*/
    private Bitmap filterBmp(Bitmap bmp, int color, PorterDuff.Mode mode) {
        // 加工後のビットマップと、加工操作をするキャンバスの用意
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);

        // The color filter applies only while drawing, so bmp keeps its pixels and the filtered
        // copy ends up in result.
        BitmapDrawable bd = new BitmapDrawable(bmp);
        bd.setBounds(0, 0, w, h);
        bd.setColorFilter(color, mode);
        bd.draw(c);

        return result;
    }

    /*リサイズするメソッド*/
    private Bitmap res2bmp(Context context, int resID) {
    	Bitmap bmp = BitmapFactory.decodeResource(
    			context.getResources(), resID);

    	// The float sizes are truncated, so a 300 x 150 image becomes 99 x 49.
    	float resizeScaleWidth = bmp.getWidth() * this.scale;
    	float resizeScaleHeight = bmp.getHeight()* this.scale;

    	Bitmap resizeBitmap = Bitmap.createScaledBitmap(bmp,
    			(int)resizeScaleWidth, (int)resizeScaleHeight, false);

    	return resizeBitmap;
    }

	//タッチイベントが発生したときに呼び出される。
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Calling the superclass keeps the pressed drawable state and click handling working.
		super.onTouchEvent(event);

		switch( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
			// 指を押し下げたときの処理を記述
				Log.d( "TouchEvent", "getAction()ACTION_DOWN" );
				// onDraw reads btn_down; ACTION_MOVE leaves it unchanged.
				this.btn_down = true;
			break;

			case MotionEvent.ACTION_MOVE:
			//　指を動かしたときの処理を記述
			break;

			case MotionEvent.ACTION_UP:
			// 指を話したときの処理を記述
				Log.d( "TouchEvent", "getAction()ACTION_UP" );
				this.btn_down = false;
			break;
		}
		// タッチイベントを処理した場合、他の画面はそのイベントを無視されtrueを返す。
		// trueを変えさなければその後の各ページでも同じタッチイベントを検出される。
		return true;
	}


}
