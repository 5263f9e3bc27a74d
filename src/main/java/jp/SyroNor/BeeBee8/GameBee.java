/*
 * Hosts a native game engine inside a GLSurfaceView and connects it to Android rendering, touch
 * input, sound and asset loading through JNI. The view turns the timer ticks started by Resume
 * into render requests, and the renderer held by the context receives them. Initialize must run
 * once before Update, because it allocates the shared TexBuffer and EtcBuffer, builds the static
 * SoundPool and brings up the native system. After each native UpdateGame, CheckLoadRequest drains
 * the sound, texture and string request queues that the native side fills, so the requested assets
 * exist before RenderGame. Quit cancels the timer and schedules native teardown with queueEvent.
 */
package jp.SyroNor.BeeBee8;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

/**
 * The context passed to the constructor must implement GLSurfaceView.Renderer, because the
 * constructor casts it to one.
 */
public class GameBee extends GLSurfaceView {

	/**
	 * Set to true at the end of Initialize, so the setup inside it runs only on the first call.
	 */
	boolean Initialized;
	boolean isDebugMode;
	
	/**
	 * HighScore, Language and UserName are read only inside Initialize, so they must be assigned
	 * before it runs.
	 */
	public int HighScore;
	public int Language;	
	/**
	 * Treated as a percentage: CheckLoadRequest multiplies each queued volume by it and divides by
	 * 100.
	 */
	public int SoundVolume;
	public String UserName;
	
	int GLWidth,GLHeight;
	/**
	 * Chooses the TexBuffer size and whether textures load at full or half resolution. LoadImage
	 * clears it after an OutOfMemoryError, so every later request uses the half path.
	 */
	boolean HighReso;
	
	Context mContext;
	ProgressDialog mDialog;
	Handler mHandler;
	Timer mTimer;
	
	/**
	 * Static, so one pool is shared by all instances; InitSound releases any pool that already
	 * exists before it creates a new one.
	 */
	static SoundPool mSoundPool;
	/**
	 * Has 32 slots, indexed by the sound numbers that the native queue reports.
	 */
	int[] mSoundID;	
	
	/**
	 * A single pixel buffer reused by every texture upload: 1024*1024 ints at high resolution,
	 * otherwise 512*512. Each padded image must fit in it.
	 */
	int[] TexBuffer;
	/**
	 * Holds 65536*10 bytes and is shared by ETC texture data and the file contents passed to
	 * ABSetFile.
	 */
	byte[] EtcBuffer;
	
	//native
	public native void InitSystem(int mode,int w,int h,float lx,float ly,float lz);
	public native void QuitSystem();
	public native void SetLanguage(int num);
	public native void SetHighScore(int num);
	public native void InitGame();
	public native void QuitGame();
	public native void RenderGame();
	public native void UpdateGame();
	public native int  GetGameEnd();
	public native int  GetScore();
	public native void CursorBegin(float x,float y);
	public native void CursorMove(float x,float y);
	public native void CursorEnd(float x,float y);
	public native void CursorReset();

	public native int ARAGetNumTextureLoadReq();
	public native int ARAGetTextureLoadReqIndex(int Num);
	public native String ARAGetTextureLoadReqTextureName(int Num);
	public native String ARAGetTextureLoadReqFileName(int Num);
	public native boolean ARAGetTextureLoadReqHalf(int Num);
	public native boolean ARAGetTextureLoadReqMipmap(int Num);
	public native boolean ARAGetTextureLoadReqIsETC(int Num);
	public native int ARAGetTextureLoadReqOrgWidth(int Num);
	public native int ARAGetTextureLoadReqOrgHeight(int Num);
	public native void ARAResetTextureLoadReq();
	public native void ARASetTexture(int Index,int[] Buffer,int TexWidth,int TexHeight,int Width,int Height,int Flag);
	public native void ARASetETCTexture(int Index,byte[] Buffer,int Width,int Height);
	
	public native int    ARAGetCreateStringReqCount();
	public native int    ARAGetCreateStringReqIndex(int Num);
	public native int    ARAGetCreateStringReqWidth(int Num);
	public native int    ARAGetCreateStringReqHeight(int Num);
	public native int    ARAGetCreateStringReqSize(int Num);
	public native int    ARAGetCreateStringReqAlign(int Num);
	public native String ARAGetCreateStringReqString(int Num);
	public native void   ARAResetCreateStringReqCount();

	public native int SNDAGetQueCount();
	public native int SNDAGetQueSoundID(int Num);
	public native float SNDAGetQueVolume(int Num);
	public native void SNDAResetQueCount();
	
	public native void ABInitialize();
	public native void ABSetFile(String FileName,byte[] Buffer,int Size);
	public native void ABQuit();
	
	/**
	 * Loads the native libraries when the class is loaded, so they are in place before any native
	 * method is called.
	 */
	static  //JNI関連のライブラリを読み込む
	{
		System.loadLibrary("Act1Lib");
		System.loadLibrary("Game00");
	}


	/**
	 * デバッグ用
	 */
	public static boolean isDebuggable(Context context) {
		// Stays false when the package lookup throws NameNotFoundException.
		boolean debuggable = false;

		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appinfo  = pm.getApplicationInfo( context.getPackageName() , 0 );
			debuggable = 0 != ( appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE );
		}
		catch ( PackageManager.NameNotFoundException e ) {
		}
		return debuggable;
	}
	
	public GameBee(Context context,int width,int height,int glwidth,int glheight,boolean hireso)   //コンストラクタ
	{
		super(context);
		isDebugMode = isDebuggable(context);
		
		//メンバ
		mContext = context;

		if( isDebugMode ) Log.v("GameBee", "new");
	
		GLWidth = glwidth;
		GLHeight = glheight;
		HighReso = hireso;
		
		setRenderer((Renderer) context); //レンダラーを設定
		// Frames are drawn only when requestRender is called, which the timer in Resume does.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY); //＝requestRender時のみ再描画する
		
		FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(glwidth,glheight);
		lparam.gravity = android.view.Gravity.CENTER_HORIZONTAL;
		setLayoutParams(lparam);
		
		mHandler = new Handler();
		
		//ダイアログ
		if( mDialog != null ) { mDialog.dismiss(); mDialog = null; }
		mDialog = new ProgressDialog(context);
		mDialog.setMessage("Now Loading...");
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.show();
		
		Initialized = false;
	}
	
	 //サウンド初期化関数
	void InitSound()
	{
		if( isDebugMode ) Log.v("GameBee", "InitSound");
		
		int loop;
		// The 32 slots match the 32 load calls below.
		mSoundID = new int[32];

		if( mSoundPool != null ) { mSoundPool.release(); mSoundPool = null; }
		
		//アセットからロード
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// The order of the loads sets each sound's index, which is the number the native queue
		// uses. For example, the third file loaded ends up at mSoundID[2].
		loop = 0;
		AssetManager as = getResources().getAssets();
		try {
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_jingle_01e.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_jingle_02e.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_card_01.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_card_02.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_card_03.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_card_04.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_card_05.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_card_06.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_card_07.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_card_08.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_combo_01.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_combo_02.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_combo_03.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_combo_04.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_combo_05.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_combo_06.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_fly_01e.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_fly_04c.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_zorome_01.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_zorome_03.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_bonus_01.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_bonus_02.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_result_01.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_se_result_02.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_jingle_04e.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_jingle_05b.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_jingle_06e.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/bee_jingle_07b.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/s_deep_icon_01.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/s_pata_countdown10_01.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/s_jewel_Round_start_Logo01.wav"), 0);
			mSoundID[loop++] = mSoundPool.load(as.openFd("resources/s_pata_hint_01.wav"), 0);
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
	 //サウンド開放関数
	void QuitSound()
	{	if( isDebugMode ) Log.v("GameBee", "QuitSound");
	
		int loop;
	
		if( mSoundPool != null ) {
			for(loop=0;loop<32;loop++) {
				mSoundPool.unload(mSoundID[loop]);
			}

			mSoundPool.release(); mSoundPool = null;
		}
	}

	
	/**
	 * Returns the smallest power of two that is at least val, checking 1 through 512, and returns
	 * 1024 for anything larger. For example, 300 gives 512, 600 gives 1024, 0 gives 1, and 2000
	 * still gives 1024.
	 */
	int GetPow2(int val)
	{
		for(int loop=0;loop<10;loop++) {
			if( val <= (1 << loop) ) return (1 << loop);
		}
		
		return 1024;
	}
	
	/**
	 * Decodes the asset at full size and copies it into a power-of-two ARGB_8888 bitmap with red
	 * and blue swapped. It then copies the pixels into TexBuffer and passes them to the native
	 * side together with the original size. If either allocation fails, it switches to
	 * LoadImageHalf for this image.
	 */
	void LoadImage(int Index,String FileName) throws IOException
	{
		AssetManager as = getResources().getAssets();
        InputStream input = as.open("resources/" + FileName);
    	
		Bitmap org,bmp;
		Canvas can;
		Paint paint;
		int orgw,orgh,width,height;
	
		try {
			org = BitmapFactory.decodeStream(input);
		}
		catch(OutOfMemoryError e) {
			input.close();
			
			if( isDebugMode ) Log.v("GameBee", "Load Bitmap");
			if( isDebugMode ) Log.v("GameBee", "OutOfMemory");
			
			// With HighReso cleared, CheckLoadRequest sends every later request to LoadImageHalf.
			HighReso = false;
			
			System.gc();
			LoadImageHalf(Index,FileName);
			return;
		}
		
		input.close();
		
		orgw = org.getWidth(); orgh = org.getHeight();
		width = GetPow2(orgw); height = GetPow2(orgh);
		
		try {
			bmp = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		}
		catch(OutOfMemoryError e) {
			if( isDebugMode ) Log.v("GameBee", String.format("Create Bitmap w:%d h:%d",width, height));
			if( isDebugMode ) Log.v("GameBee", "OutOfMemory");	
			
			HighReso = false;
			
			org.recycle();
			
			System.gc();
			LoadImageHalf(Index,FileName);
			return;
		}
		
		can = new Canvas(bmp);
		
		// 赤と青を入れ替える
	    float[] colorTransform = {
	    	    0, 0, 1, 0, 0,
	    	    0, 1, 0, 0, 0,
	    	    1, 0, 0, 0, 0,
	    	    0, 0, 0, 1, 0};
	    // The matrix makes output red take the input blue and output blue take the input red;
	    // green and alpha pass through unchanged.
	    ColorMatrix colorMatrix = new ColorMatrix();
	    colorMatrix.set(colorTransform);
	    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
	    paint = new Paint();
	    paint.setColorFilter(colorFilter);
	    	    
	    // Clears the bitmap to transparent. The image is drawn at the origin, so any padding to
	    // the right and below stays transparent.
	    can.drawARGB(0, 0, 0, 0);
    	can.drawBitmap(org, 0, 0, paint);

    	// Uses width as the stride, so width*height must not exceed TexBuffer's length.
    	bmp.getPixels(TexBuffer, 0, width, 0, 0, width, height);
    	
    	// Sends both the padded texture size and the image size, so the native side can tell how
    	// much of the texture is filled; flag 0 marks a full-resolution load.
    	ARASetTexture(Index,TexBuffer,width,height,orgw,orgh,0);
    	
    	org.recycle();
    	bmp.recycle();
    	
    	System.gc();
	}
	
	/**
	 * Decodes the image with inSampleSize 2, so it comes out at about half size in each dimension,
	 * and reports double the decoded size with flag 1. For example, a 600x400 image decodes to
	 * 300x200, is padded to 512x256, and is reported as 600x400.
	 */
	void LoadImageHalf(int Index,String FileName) throws IOException
	{
		AssetManager as = getResources().getAssets();
        InputStream input = as.open("resources/" + FileName);
    	
		Bitmap org,bmp;
		Canvas can;
		Paint paint;
		BitmapFactory.Options options;
		int orgw,orgh,width,height;
	
		options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		
		try {
			org = BitmapFactory.decodeStream(input,null,options);
		}
		catch(OutOfMemoryError e) {
			if( isDebugMode ) Log.v("GameBee", "Load Half Bitmap");
			// If decoding fails, it returns without passing any texture to the native side.
			input.close(); System.gc();
			return;
		}
		
		input.close();
		
		orgw = org.getWidth(); orgh = org.getHeight();
		width = GetPow2(orgw); height = GetPow2(orgh);
		
		bmp = null;
		
		try {
			bmp = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		}
		catch(OutOfMemoryError e) {
			if( isDebugMode ) Log.v("GameBee", String.format("Create Bitmap w:%d h:%d",width, height));
			if( isDebugMode ) Log.v("GameBee", "OutOfMemory x 2 use 4444");
			
			// If the ARGB_8888 bitmap cannot be allocated, it tries ARGB_4444; if that also fails,
			// bmp stays null.
			System.gc();
			
			try {
				bmp = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_4444);
			}
			catch(OutOfMemoryError e2) {
				if( isDebugMode ) Log.v("GameBee", "OutOfMemory x 3 use blank texture");
				System.gc();
			}
		}
		
		if( bmp != null ) {
			can = new Canvas(bmp);
			
			// 赤と青を入れ替える
		    float[] colorTransform = {
		    	    0, 0, 1, 0, 0,
		    	    0, 1, 0, 0, 0,
		    	    1, 0, 0, 0, 0,
		    	    0, 0, 0, 1, 0};
		    ColorMatrix colorMatrix = new ColorMatrix();
		    colorMatrix.set(colorTransform);
		    ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
		    paint = new Paint();
		    paint.setColorFilter(colorFilter);
		    	    
		    can.drawARGB(0, 0, 0, 0);
	    	can.drawBitmap(org, 0, 0, paint);

	    	bmp.getPixels(TexBuffer, 0, width, 0, 0, width, height);
		}
		else {
			// When no bitmap could be created, it fills the padded area with -1, which is opaque
			// white in ARGB.
			for(int loop=0;loop<width*height;loop++) TexBuffer[loop] = -1;
		}
		
    	ARASetTexture(Index,TexBuffer,width,height,orgw*2,orgh*2,1);
    	
    	if( org != null ) org.recycle();
    	if( bmp != null ) bmp.recycle();
    	
    	System.gc();
	}
	
	/**
	 * Reads the compressed data into EtcBuffer with one read of at most 655360 bytes, then passes
	 * it to the native side with the size given in the request.
	 */
	void LoadETC(int Index,String FileName,int Width,int Height) throws IOException
	{
		AssetManager as = getResources().getAssets();
        InputStream input = as.open("resources/" + FileName);
        
        input.read(EtcBuffer,0,65536*10);
        
        ARASetETCTexture(Index,EtcBuffer,Width,Height);

        input.close();
	}
	
	/**
	 * Draws white text on a transparent bitmap and uploads it as the texture for Index. The
	 * baseline sits at height minus (height - size) * 2: height 32 with size 30 gives a baseline
	 * at 28, and height 64 with size 56 gives 48. Align 0, 1 and 2 place the text left, centred
	 * and right; any other value leaves the bitmap empty.
	 */
	void CreateStringTexture(GL10 gl,int Index,String str,int width,int height,int size,int Align)
	{
		Paint paintbg;
		Paint paint;
		Canvas canvas;
		
		int margin = (height - size) * 2;
		
		int[] buf = new int[1];
		
		gl.glGenTextures( 1, buf, 0 );
		gl.glBindTexture( GL10.GL_TEXTURE_2D, buf[0] );
		
		paintbg = new Paint();
		paintbg.setARGB(0, 0, 0, 0);
		
		paint = new Paint();
		paint.setTextSize(size);
		paint.setARGB(255, 255, 255, 255);
		
		Bitmap bmp = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bmp);
				
		canvas.drawRect(0.0f,0.0f,width * 10.0f,height,paintbg);
		
		switch(Align) {
		case 0: //LEFT
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(str,0,height - margin,paint);
			break;
		case 1: //CENTER
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(str,width / 2,height - margin,paint);
			break;
		case 2:	//RIGHT
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(str,width,height - margin,paint);
			break;
		}
		
		// width*height must fit in TexBuffer, just as for image loads.
		bmp.getPixels(TexBuffer, 0, width, 0, 0, width, height);
    	
    	ARASetTexture(Index,TexBuffer,width,height,width,height,0);
    	
    	bmp.recycle();
	}
	
	/**
	 * Reads up to 512*1024 bytes of the asset into EtcBuffer and passes the name, the buffer and
	 * the number of bytes read to the native side. For an empty file, read returns -1 and that
	 * value is passed on as Size.
	 */
	void SetFile(String FileName)
	{
		InputStream input;
		AssetManager as = getResources().getAssets();
        
		try {
			input = as.open("resources/" + FileName);
			
			int Size = input.read(EtcBuffer,0,512*1024);
			
			ABSetFile(FileName,EtcBuffer,Size);
			
			input.close();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the queues in this order: sounds, then textures, then strings. Each queue is reset
	 * after it is drained, so every request is handled once.
	 */
	void CheckLoadRequest(GL10 gl) throws IOException
	{
		int loop;
		int num;
		//Sound
		for(loop=0;loop<SNDAGetQueCount();loop++) {
			int sid = SNDAGetQueSoundID(loop);
			// Scales the queued volume by the percentage in SoundVolume: a queued 0.8 with
			// SoundVolume 50 gives 0.4 on both channels.
			float vol = (SNDAGetQueVolume(loop) * SoundVolume) / 100.0f;
			int s = mSoundPool.play(mSoundID[sid], vol, vol, 0, 0, 1.0f);
			// A loop count of 0 means the sound plays once.
			mSoundPool.setLoop(s, 0);
		}
		SNDAResetQueCount();
	
		//Texture
		for(loop=0;loop<ARAGetNumTextureLoadReq();loop++) {
			if( ARAGetTextureLoadReqIsETC(loop) == true ) {
				LoadETC(ARAGetTextureLoadReqIndex(loop),ARAGetTextureLoadReqFileName(loop),ARAGetTextureLoadReqOrgWidth(loop),ARAGetTextureLoadReqOrgHeight(loop));
			}
			else {
				// HighReso is checked for each request, so an out-of-memory fallback partway
				// through the queue affects the requests that follow it.
				if( HighReso ) LoadImage(ARAGetTextureLoadReqIndex(loop),ARAGetTextureLoadReqFileName(loop));
				else LoadImageHalf(ARAGetTextureLoadReqIndex(loop),ARAGetTextureLoadReqFileName(loop));
			}
		}
		ARAResetTextureLoadReq();
		
		//String
		if( ARAGetCreateStringReqCount() > 0 ) {
			num = ARAGetCreateStringReqCount();
			for(loop=0;loop<num;loop++) {
				CreateStringTexture(gl,ARAGetCreateStringReqIndex(loop),ARAGetCreateStringReqString(loop),ARAGetCreateStringReqWidth(loop),ARAGetCreateStringReqHeight(loop),ARAGetCreateStringReqSize(loop),ARAGetCreateStringReqAlign(loop));
			}
		}
		ARAResetCreateStringReqCount();
	}
	
	/**
	 * The order of steps matters. The buffers are created before any load and the settings are
	 * passed in before InitSystem. The user name is drawn at two sizes into indices 256 and 257,
	 * and the queues are then drained. The first group of files is handed over between
	 * ABInitialize and InitGame.
	 */
	public void Initialize(GL10 gl)
	{
		if( Initialized == false )
		{
			if( HighReso ) {
				TexBuffer = new int[1024 * 1024];
			}
			else {
				TexBuffer = new int[512 * 512];
			}
			
			EtcBuffer = new byte[65536 * 10];
			
			//サウンドを準備する
			InitSound();
			SetLanguage(Language);
			SetHighScore(HighScore);
			InitSystem(1,GLWidth,GLHeight,0.0f,0.0f,0.0f);
			CreateStringTexture(gl,256,UserName,256,32,30,0);
			CreateStringTexture(gl,257,UserName,512,64,56,0);
			
			// Drops any sounds queued during system setup, so they are not played when
			// CheckLoadRequest runs.
			SNDAResetQueCount();
			
			try {
				CheckLoadRequest(gl);
			} catch (IOException e) {
				e.printStackTrace();
			}

			ABInitialize();
			SetFile("HB_bee.srdf");
			SetFile("HB_bg.srdf");
			SetFile("HB_card.srdf");
			SetFile("HB_effbee.srdf");
			SetFile("HB_howto.srdf");
			SetFile("HB_nokoricard.srdf");
			SetFile("HB_scoreplate.srdf");
			SetFile("HB_sky.srdf");
			
			InitGame();
			
			ABQuit();
			SetFile("HB_combo.srdf");
			SetFile("HB_qeenbee.srdf");
			SetFile("HB_areabonus.srdf");
			SetFile("HB_allclear.srdf");
			SetFile("HB_message.srdf");
			
			//ダイアログを閉じる
			mHandler.post(new Runnable() {
				public void run() {
					if( mDialog != null && mDialog.isShowing() ) {
						mDialog.dismiss();
					}
				}
			});
			
			Initialized = true;
		}
	}
	
	/**
	 * Runs one frame: advances the native game, services whatever it requested, then draws. Assets
	 * are therefore created before RenderGame needs them.
	 */
	public void Update(GL10 gl) throws IOException
	{
		UpdateGame();
		CheckLoadRequest(gl);
		
		//RenderGame()を呼び出して描画
		RenderGame();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		
		float x = e.getX();
		float y = e.getY();
		
		// The action is compared without masking, so multi-touch pointer actions and ACTION_CANCEL
		// fall to the default case and reset the cursor.
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			CursorBegin(x,y);
			break;
		case MotionEvent.ACTION_UP:
			CursorEnd(x,y);
			break;
		case MotionEvent.ACTION_MOVE:
			CursorMove(x,y);
			break;
		default:
			CursorReset();
			break;
		}
		return true;
	}
	
	public int GetGameScore()
	{
		return GetScore();
	}
	
	public boolean IsGameEnd()
	{
		// Only a return value of exactly 1 counts as the end of the game.
		if( GetGameEnd() == 1 ) return true;
		
		return false;
	}
	
	/**
	 * Stops the timer and the dialog on the calling thread. The buffer release and native teardown
	 * are queued with queueEvent, so they run on the GL thread in order: sound, AB, game, system.
	 */
	public void Quit()
	{
		if( mTimer != null ) { mTimer.cancel(); mTimer = null; }
		if( mDialog != null ) { mDialog.dismiss(); mDialog = null; }
		
		queueEvent(new Runnable() {
			public void run() {
				TexBuffer = null;
				EtcBuffer = null;
				
				QuitSound();		
				ABQuit();
				QuitGame();
				QuitSystem();
				
				if( isDebugMode ) Log.v("GameBee", "Quit complete");
			}
		});
	}
	
	public void Pause()
	{
		// Cancelling the timer stops the render requests; Resume creates a new timer.
		if( mTimer != null ) { mTimer.cancel(); mTimer = null; }
	}
	
	public void Resume()
	{
		if( mTimer == null ) {
			// Creates a daemon timer only if none exists. Its period is 1000/30, which is 33 ms in
			// integer division, giving about 30 render requests per second, each posted through
			// mHandler.
			mTimer = new Timer(true);
			mTimer.schedule(new TimerTask() {
				public void run() {
					mHandler.post(new Runnable() {
						public void run() {
							requestRender();
						}
					});
				}
		    }, 1000/30, 1000/30);
		}
	}
}
