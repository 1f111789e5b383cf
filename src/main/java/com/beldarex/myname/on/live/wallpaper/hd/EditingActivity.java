/*
 * Lets the user type a name and style it with one of five bundled fonts and one of seventeen color
 * swatches, then saves it as an image. On start it restores the name, font and color from default
 * shared preferences, defaulting to empty, font 1 and black. The OK button works only when the
 * text is non-empty. It captures the name container on the UI thread, writes it in the background
 * as TempText.png in the external-storage temp folder, stores the name, color and font, and opens
 * AdjustActivity, which reads that file. Back is passed to the ad library's helper with
 * WallapaperActivity as the target.
 */
package com.beldarex.myname.on.live.wallpaper.hd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rxdroider.adpps.ADpps;
import com.rxdroider.adpps.ActivityADpps;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditingActivity extends ActivityADpps implements View.OnClickListener {


    SharedPreferences prefs;
    EditText text_label, et_aux;
    private FrameLayout bt_color;
    LinearLayout botonera;
    FrameLayout bot_colores;
    /**
     * font runs from 1 to 5 and picks the typeface in changeFont; color_selected is an ARGB int;
     * the screen sizes come from assignWidth.
     */
    int font, color_selected, width_screen, height_screen;
    private FrameLayout bt_font1, bt_font2, bt_font3, bt_font4, bt_font5;
    private ImageView bt_done, wall;
    Typeface tf;
    Bitmap fotoCargada;
    FrameLayout cont;
    /**
     * Set by generarNombre just before each capture and written by guardarName's background step.
     */
    File archivo_save;
    String rutaFoto, rutaName;
    private View viewToBeCaptured;
    private int wall_choosen;

    //Colores
    FrameLayout element0,element1,element2,element3,element4,element5,element6,element7,element8,element9,element10,
            element11,element12,element13,element14,element15,element16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_editing);
        setBanner(R.id.hueco_banner);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        Init();
        getPrefsText();
    }

    private void Init() {
        wall= findViewById(R.id.iv_back_choosen);

        botonera= findViewById(R.id.f_bt_up);

        bt_color= findViewById(R.id.f_color);
        bt_color.setOnClickListener(this);

        bt_font1= findViewById(R.id.f_f1);
        bt_font1.setOnClickListener(this);
        bt_font2= findViewById(R.id.f_f2);
        bt_font2.setOnClickListener(this);
        bt_font3= findViewById(R.id.f_f3);
        bt_font3.setOnClickListener(this);
        bt_font4= findViewById(R.id.f_f4);
        bt_font4.setOnClickListener(this);
        bt_font5= findViewById(R.id.f_f5);
        bt_font5.setOnClickListener(this);

        bt_done= findViewById(R.id.iv_ok);
        bt_done.setOnClickListener(this);


        text_label= findViewById(R.id.et_label);
        tf= Typeface.createFromAsset(getAssets(),"MODERNA.TTF");
        // The size is a tenth of the screen width in pixels, e.g. 108 px on a 1080-wide screen,
        // matching font 1 in changeFont.
        text_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 10);
        text_label.setTypeface(tf);

        et_aux= findViewById(R.id.et_auxi);

        element0= findViewById(R.id.element0);
        element1= findViewById(R.id.element1);
        element2= findViewById(R.id.element2);
        element3= findViewById(R.id.element3);
        element4= findViewById(R.id.element4);
        element5= findViewById(R.id.element5);
        element6= findViewById(R.id.element6);
        element7= findViewById(R.id.element7);
        element8= findViewById(R.id.element8);
        element9= findViewById(R.id.element9);
        element10= findViewById(R.id.element10);
        element11= findViewById(R.id.element11);
        element12= findViewById(R.id.element12);
        element13= findViewById(R.id.element13);
        element14= findViewById(R.id.element14);
        element15= findViewById(R.id.element15);
        element16= findViewById(R.id.element16);

        // Must run after every swatch has been found, since it sets their widths.
        assignWidth();

        bot_colores= findViewById(R.id.capa_colors);
        // The swatch panel starts hidden; the color button toggles it.
        bot_colores.setVisibility(View.INVISIBLE);

        // Each swatch background is a plain color, which chooseElement later reads back.
        element0.setBackgroundColor(getResources().getColor(R.color.blanco));
        element1.setBackgroundColor(getResources().getColor(R.color.element_color_1));
        element2.setBackgroundColor(getResources().getColor(R.color.element_color_2));
        element3.setBackgroundColor(getResources().getColor(R.color.element_color_3));
        element4.setBackgroundColor(getResources().getColor(R.color.element_color_4));
        element5.setBackgroundColor(getResources().getColor(R.color.element_color_5));
        element6.setBackgroundColor(getResources().getColor(R.color.element_color_6));
        element7.setBackgroundColor(getResources().getColor(R.color.element_color_7));
        element8.setBackgroundColor(getResources().getColor(R.color.element_color_8));
        element9.setBackgroundColor(getResources().getColor(R.color.element_color_9));
        element10.setBackgroundColor(getResources().getColor(R.color.element_color_10));
        element11.setBackgroundColor(getResources().getColor(R.color.element_color_11));
        element12.setBackgroundColor(getResources().getColor(R.color.element_color_12));
        element13.setBackgroundColor(getResources().getColor(R.color.element_color_13));
        element14.setBackgroundColor(getResources().getColor(R.color.element_color_14));
        element15.setBackgroundColor(getResources().getColor(R.color.element_color_15));
        element16.setBackgroundColor(getResources().getColor(R.color.element_color_16));

        cont= findViewById(R.id.contenedorName);

    }

    /**
     * Runs after Init, so the label exists; changeFont applies the stored font and also reapplies
     * the color just read.
     */
    private void getPrefsText(){

        font=prefs.getInt("font",1);
        color_selected=prefs.getInt("color_selected", Color.BLACK);

        changeFont();

        text_label.setTextColor(color_selected);

        text_label.setText(prefs.getString("name", ""));
    }

    /**
     * Reads the tapped swatch's color from its background; the cast works only for ColorDrawable
     * backgrounds such as those set in Init. The color stays in the field and is stored only when
     * the name is saved.
     */
    public void chooseElement(View v){
        color_selected=(((ColorDrawable)v.getBackground()).getColor());
        text_label.setTextColor(color_selected);
    }

    private void assignWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        width_screen = display.getWidth();
        height_screen = display.getHeight();

        // Scales a 140 px swatch from a 1080 px design width: 720 px gives 140*720/1080 = 93 after
        // integer division. Multiplying first matters, since 140/1080 alone truncates to 0.
        int width_element = 140*width_screen/1080;
        element0.getLayoutParams().width = width_element;
        element1.getLayoutParams().width = width_element;
        element2.getLayoutParams().width = width_element;
        element3.getLayoutParams().width = width_element;
        element4.getLayoutParams().width = width_element;
        element5.getLayoutParams().width = width_element;
        element6.getLayoutParams().width = width_element;
        element7.getLayoutParams().width = width_element;
        element8.getLayoutParams().width = width_element;
        element9.getLayoutParams().width = width_element;
        element10.getLayoutParams().width = width_element;
        element11.getLayoutParams().width = width_element;
        element12.getLayoutParams().width = width_element;
        element13.getLayoutParams().width = width_element;
        element14.getLayoutParams().width = width_element;
        element15.getLayoutParams().width = width_element;
        element16.getLayoutParams().width = width_element;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.f_color:
                Log.e("mio","paso color");
                // Closes the keyboard before the swatch panel is toggled.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(text_label.getWindowToken(), 0);

                if(bot_colores.getVisibility()==View.VISIBLE){
                    bot_colores.setVisibility(View.INVISIBLE);
                }else{
                    bot_colores.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.f_f1:
                // The toolbar background image marks which of the five font buttons is selected,
                // and the font and label are then updated together.
                botonera.setBackgroundResource(R.mipmap.bt_font1);
                font=1;
                changeFont();
                break;
            case R.id.f_f2:
                botonera.setBackgroundResource(R.mipmap.bt_font2);
                font=2;
                changeFont();
                break;
            case R.id.f_f3:
                botonera.setBackgroundResource(R.mipmap.bt_font3);
                font=3;
                changeFont();
                break;
            case R.id.f_f4:
                botonera.setBackgroundResource(R.mipmap.bt_font4);
                font=4;
                changeFont();
                break;
            case R.id.f_f5:
                botonera.setBackgroundResource(R.mipmap.bt_font5);
                font=5;
                changeFont();
                break;

            case R.id.iv_ok:

                // Only an empty string is refused; a name made of spaces is still saved.
                if(!text_label.getText().toString().equals("")) {
                    new guardarName().execute();
                }else{
                    Toast.makeText(getApplicationContext(),"Write name",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Loads the typeface for the current font and sizes the label in pixels from the screen width.
     * At 1080 px, font 1 gives 108, fonts 2, 4 and 5 give 120, and font 3 gives 180. A font
     * outside 1 to 5 keeps the current typeface and size. An exception from any step is ignored,
     * leaving the later steps undone.
     */
    private void changeFont(){

        try {
            switch (font) {
                case 1:
                    tf = Typeface.createFromAsset(getAssets(), "MODERNA.TTF");
                    text_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 10);
                    break;
                case 2:
                    tf = Typeface.createFromAsset(getAssets(), "EthernalBold_personal.ttf");
                    text_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 9);
                    break;
                case 3:
                    tf = Typeface.createFromAsset(getAssets(), "April.ttf");
                    text_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 6);
                    break;
                case 4:
                    tf = Typeface.createFromAsset(getAssets(), "Abel.ttf");
                    text_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 9);
                    break;
                case 5:
                    tf = Typeface.createFromAsset(getAssets(), "AveFedan.ttf");
                    text_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 9);
                    break;
                }

                text_label.setTextColor(color_selected);
                text_label.setTypeface(tf);
        }catch (Exception e){

        }

    }


    private void generarNombre(){
            // Builds the path only; guardarName's write creates the file or overwrites an earlier
            // TempText.png.
            File file= new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    +getResources().getString(R.string.carpetaTemp));
            archivo_save= new File(file,"TempText.png");
    }

    /**
     * Same capture as in AdjustActivity: the view at its current size, drawn into a new ARGB_8888
     * bitmap.
     */
    public Bitmap screenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        ADpps.onBackActivity(this,WallapaperActivity.class,null);
    }

    class guardarName extends AsyncTask<Object, Void, Void> {
        Bitmap b;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Focus moves from the label to the auxiliary field and the label background turns
            // transparent, so neither the focused look nor the field background is drawn into the
            // capture.
            text_label.clearFocus();
            text_label.setBackgroundColor(Color.TRANSPARENT);
            et_aux.requestFocus();
            // archivo_save and the capture are made here on the UI thread; doInBackground writes them.
            generarNombre();
            b = screenShot(cont);

        }

        @Override
        protected Void doInBackground(Object... params) {
            // Without mounted storage nothing is written, but onPostExecute still stores the
            // preferences and opens AdjustActivity, whose setName then fails to decode the image
            // and goes to the menu.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    // If the temp folder does not exist, opening the stream throws
                    // FileNotFoundException, which is only logged.
                    FileOutputStream fos = new FileOutputStream(archivo_save);
                    b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            prefs.edit().putString("rutaName", rutaName).commit();
            // These are the values getPrefsText restores on the next visit; commit writes each one
            // synchronously.
            prefs.edit().putString("name", text_label.getText().toString()).commit();
            prefs.edit().putInt("color_selected", color_selected).commit();
            prefs.edit().putInt("font",font).commit();

            // onPostExecute runs after the background write, so TempText.png is already written
            // when AdjustActivity's setName reads it.
            Intent i= new Intent(EditingActivity.this, AdjustActivity.class);
            startActivity(i);
            finish();
        }
    }


}
