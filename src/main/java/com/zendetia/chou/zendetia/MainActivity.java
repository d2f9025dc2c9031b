/*
 * Runs a random food picker: a background RandomThread sends a random dish name every 150 ms to a
 * main-thread Handler, which writes it into tvFood until the shared static stateFlag is raised.
 * The label of buttonStart acts as the state, and randomStart switches on it: first the starting
 * prompt, then spinning, then a shown pick, then spinning again. The static mode string decides
 * whether names come from the built-in allFood list or from favoriteFood. favoriteFood is the
 * comma-joined string kept under the "favorite" key of the "zendetia" SharedPreferences, split
 * again after each change. Once a name is chosen, result buttons appear for a nearby map search, a
 * delivery app, a web recipe search or adding the name to favorites.
 */
package com.zendetia.chou.zendetia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private TextView tvFood;
    private Button buttonStart;
    private Button buttonAddMyFavorite;
    private ImageView imageLeft;
    private ImageView imageMiddle;
    private ImageView imageRight;
    private Button buttonBaiduMap;
    private Button buttonEleme;
    private Button buttonDIY;
    private Button buttonModeChange;
    private Button buttonMyFavoriteManagement;
    private TextView tvMode;

    /**
     * Built-in pool for the "allFood" mode; RandomThread picks an index uniformly from 0 to length
     * minus one.
     */
    private static String[] allFood = new String[]{"麻辣烫","米线","冷面","蒸饺子","螺蛳粉","小龙虾","咖喱饭","兰州拉面","日式拉面","寿司","炒面","炒饭","汉堡","卷饼","手抓饼","葱油饼","酸辣粉","茄汁面","意面","豆花","蔬菜沙拉","方便面","烧烤","烤肉","海鲜饭","麦当劳","肯德基","包子","小笼包","灌汤包","肠粉","麻辣面","炸鸡排","乌冬面","冬阴功","炸酱面","打卤面","石锅拌饭","部队锅","四川火锅","九宫格火锅","潮汕火锅","羊蝎子","珍珠汤","排骨焖饭","豆角焖面","皮蛋瘦肉粥","大排面","糖三角","饭团","海鲜烩饭","海鲜烩饭","水饺","煎饺","烧麦","春卷","汤圆","脆皮鸡饭","卤肉饭","馄饨","抄手","沙县小吃","黄焖鸡米饭","比萨","肉蟹煲","牛排","烧鸡","烤鸭","油条","紫菜包饭","牛肉面","鸡丝面","板面","鸭血粉丝汤","冷锅串串","麻辣香锅","竹筒饭","肉骨茶","生煎","水煮鱼","酸菜鱼","手擀面","鸭货","煲仔饭","胡辣汤","关东煮","回转火锅","回转寿司","真功夫","盒饭","拌面","凉面","凉皮","驴肉火烧","熏肉大饼","韭菜盒子","千层饼","蛋糕","炒年糕","烤冷面","炒粉","花卷","馒头","卷饼","叉烧饭","叉烧面","牛腩饭","面包","炸串","香辣肉丝","鱼香肉丝","宫保鸡丁","麻婆豆腐","地三鲜","西红柿鸡蛋","黑椒牛柳","梅菜扣肉","四喜丸子","木须肉","回锅肉","酸辣土豆丝","小米粥","八宝粥","呷哺呷哺","巴沙鱼","毛血旺","水煮牛肉","水煮鱼","砂锅面","锅包肉","溜肉段","干锅土豆片","火爆大头菜","荷叶饭","京酱肉丝","红烧肉","红烧排骨","糖醋里脊","醋溜白菜","鳗鱼饭","孜然牛肉","可乐鸡翅","酱豆腐","辣白菜","烧茄子","烤肉拌饭","烤肠","蛋包饭","照烧鸡排饭","海南鸡饭","馅饼","鸡蛋饼","茶叶蛋","鱼丸面","扬州炒饭","肉末茄子","茶碗蒸","虎皮辣椒","剁椒鱼头","佛跳墙","皮皮虾","盆盆虾","钵钵鸡","薯条","麻辣凉粉","羊杂汤","热干面","担担面","重庆小面","韭菜炒鸡蛋","肉夹馍","麻辣拌","肉末酸豆角","云吞面","咖喱鱼蛋","口水鸡","白斩鸡","鱼翅捞饭","南瓜粥","榴莲酥","叉烧包","鸡汤","大盘鸡","咕噜肉","皮带面","羊肉抓饭","泡馍","葱油拌面","肉燥饭","鱿鱼饭","热狗","黑椒牛排饭","猪排饭","紫薯粥","山药粥","莲子粥","豆沙包","土豆粉","鸡蛋羹","粘豆包","藕饼","冒菜","棒棒鸡","牛肉汤","三明治","油泼面","煎饼","岐山臊子面","炒拉条","浆水面","川北凉粉","刀削面","炒肝","炸米肠","奥尔良鸡翅","锅贴","沙茶面","麻糍","大酱汤","味噌汤","泡菜汤饭","冰粥","蔬菜饼","河南烩面","粽子","排骨粉","红豆薏米粥","酱牛肉","参鸡汤","海带汤","牛筋面","排骨汤","肥肠面","水晶包","印度抛饼","干炒牛河","米肠","烤全鱼","泡菜","冰粥","酱骨头","猪蹄","酱板鸭","日本豆腐","辣子鸡","粉蒸肉","夫妻肺片","烤全羊","西红柿牛腩","蔬菜粥","软炸鲜蘑","酸汤肥牛","臭鳜鱼","蟹粉豆腐","阳春面","香辣虾","大闸蟹","八宝饭","腊味合蒸","广式烧鸭","西湖醋鱼","干炒牛河","芝士焗生蚝","葡国鸡","蜜汁叉烧","宜宾燃面","长安葫芦鸡","锅盔","浆水面","烩面片","关中凉粉","炒羊杂","秦镇米皮","秦镇米皮"};
    /**
     * Split form of the stored favorites string, shared with RandomThread; refreshed in onCreate,
     * onResume, addToMyFavorite and at the start of each thread run.
     */
    private static String[] favoriteFood;
    /**
     * Either "allFood" or "favoriteFood"; being static it outlives a recreated activity in the
     * same process, which is why onResume redraws the mode labels from it.
     */
    private static String mode = "allFood";

    /**
     * Stop request shared between the UI thread and RandomThread: raised by the pick button,
     * onPause and toFavoritePage, and cleared both by the thread when it stops and by onResume.
     */
    static boolean stateFlag = false;

    /**
     * Created with the no-argument constructor during field setup on the main thread, so it is
     * bound to the main looper and handleMessage runs where views may be changed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what == 1 carry a dish name; obj is the String sent by
            // RandomThread.
            if(msg.what == 1){
                tvFood.setText(msg.obj.toString());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Asks for phone state and storage write permissions with request code 1; setup below goes
        // on without waiting for the answer.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        tvFood = (TextView)findViewById(R.id.tvFood);
        buttonStart = (Button)findViewById(R.id.buttonStart);
        buttonAddMyFavorite = (Button)findViewById(R.id.buttonAddMyFavorite);
        imageLeft = (ImageView)findViewById(R.id.imageLeft);
        imageMiddle = (ImageView)findViewById(R.id.imageMiddle);
        imageRight = (ImageView)findViewById(R.id.imageRight);
        buttonBaiduMap = (Button)findViewById(R.id.buttonBaiduMap);
        buttonEleme = (Button)findViewById(R.id.buttonEleme);
        buttonDIY = (Button)findViewById(R.id.buttonDIY);
        buttonModeChange = (Button)findViewById(R.id.buttonModeChange);
        buttonMyFavoriteManagement = (Button)findViewById(R.id.buttonMyFavoriteManagement);
        tvFood = (TextView)findViewById(R.id.tvFood);
        tvMode = (TextView)findViewById(R.id.tvMode);
        SharedPreferences preferences = getSharedPreferences("zendetia",MODE_PRIVATE);
        // An empty stored value splits to a one-element array holding "", which randomStart treats
        // as having no favorites.
        favoriteFood = preferences.getString("favorite","").split(",");
        // Result controls stay hidden until a name has been chosen.
        invisible();
        // Shows the user agreement only on the first launch: the flag defaults to "0" and is
        // committed as "1" before the agreement screen opens.
        if("0".equals(preferences.getString("firstTime","0"))){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("firstTime","1");
            editor.commit();
            startActivity(new Intent(this,UserAgreementActivity.class));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clears any stop request left by onPause or toFavoritePage, so a thread started after
        // returning is not stopped after its first name.
        stateFlag = false;
        if(mode.equals("allFood")){
            buttonModeChange.setText("进入“我喜欢的”模式");
            tvMode.setText("当前为“全随机”模式");
        }else if(mode.equals("favoriteFood")){
            buttonModeChange.setText("进入“全随机”模式");
            tvMode.setText("当前为“我喜欢的”模式");
        }
        SharedPreferences preferences = getSharedPreferences("zendetia",MODE_PRIVATE);
        // Re-reads favorites because the favorites screen may have edited them while this activity
        // was paused.
        favoriteFood = preferences.getString("favorite","").split(",");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a running spin when leaving the screen; the thread sends one more name, then exits
        // and clears the flag.
        stateFlag = true;

    }

    public void randomStart(View view){
        // The button text is the state: "点我！点我！" starts the first spin, "就决定是你了！" means a spin is
        // running, and "不想吃~换一个！" means a pick is on screen.
        switch (buttonStart.getText().toString()){
            case "点我！点我！":
                // In favorites mode with nothing stored (split gives [""]), only a toast appears
                // and the label stays as it was, so no spin starts.
                if(mode.equals("favoriteFood") && (favoriteFood == null || favoriteFood[0].equals(""))){
                    Toast.makeText(this,"您还没有添加任何喜欢的内容哦(*ﾉ∀ﾉ)",Toast.LENGTH_SHORT).show();
                    break;
                }else{
                    buttonStart.setText("就决定是你了！");
                    // Mode and favorites buttons stay disabled while spinning, so mode and the
                    // stored favorites cannot change under the running thread.
                    buttonModeChange.setEnabled(false);
                    buttonMyFavoriteManagement.setEnabled(false);
                    new RandomThread().start();
                    break;
                }
            case "不想吃~换一个！":
                // Favorites may have been emptied on the favorites screen since the last pick.
                if(mode.equals("favoriteFood") && (favoriteFood == null || favoriteFood[0].equals(""))){
                    Toast.makeText(this,"您还没有添加任何喜欢的内容哦(*ﾉ∀ﾉ)",Toast.LENGTH_SHORT).show();
                    break;
                }
                buttonStart.setText("就决定是你了！");
                // Hides the previous pick's result controls before spinning again.
                invisible();
                buttonModeChange.setEnabled(false);
                buttonMyFavoriteManagement.setEnabled(false);
                new RandomThread().start();
                break;
            case "就决定是你了！":
                // Asks the running thread to stop; whatever name it sent last stays in tvFood as
                // the pick.
                stateFlag = true;
                // The add-to-favorites button is offered only in full random mode, since in
                // favorites mode every pick already comes from the favorites.
                if(mode.equals("allFood")){
                    buttonAddMyFavorite.setVisibility(View.VISIBLE);
                }
                imageLeft.setVisibility(View.VISIBLE);
                imageMiddle.setVisibility(View.VISIBLE);
                imageRight.setVisibility(View.VISIBLE);
                buttonBaiduMap.setVisibility(View.VISIBLE);
                buttonEleme.setVisibility(View.VISIBLE);
                buttonDIY.setVisibility(View.VISIBLE);
                buttonStart.setText("不想吃~换一个！");
                buttonModeChange.setEnabled(true);
                buttonMyFavoriteManagement.setEnabled(true);
                break;
        }
    }


    public void goOutToEat(View view){

        // With Baidu Map installed, opens its nearby place search with the shown dish as the query
        // and an empty center; otherwise offers the store page.
        if(isInstalled(MainActivity.this,"com.baidu.BaiduMap")){
            Intent intent = new Intent();
            intent.setData(Uri.parse("baidumap://map/place/nearby?center=&query=" + tvFood.getText().toString()));
            startActivity(intent);
        }else {
            showBaiduMapDialog();
        }

    }

    public void eatHere(View view){
        boolean haveEleme = isInstalled(this,"me.ele");
        boolean haveBaiduWaimai = isInstalled(this,"com.baidu.lbs.waimai");
        boolean haveMeituanWaimai = isInstalled(this,"com.sankuai.meituan.takeoutnew");
        PackageManager pm = getPackageManager();
        Intent intent = new Intent();
        // Delivery apps are tried in a fixed order, Eleme first, and only the first installed one
        // is launched; the dialog for none found links only to Eleme.
        if (haveEleme){
            intent = pm.getLaunchIntentForPackage("me.ele");
            startActivity(intent);
        }else if(haveBaiduWaimai){
            intent = pm.getLaunchIntentForPackage("com.baidu.lbs.waimai");
            startActivity(intent);
        }else if(haveMeituanWaimai){
            intent = pm.getLaunchIntentForPackage("com.sankuai.meituan.takeoutnew");
            startActivity(intent);
        }else {
            showElemeDialog();
        }
    }

    public void cookByMyself(View view){
        // Searches the web for the dish name followed by an encoded space and the word for recipe,
        // so a pick of 寿司 searches "寿司 做法".
        Uri uri = Uri.parse("https://www.baidu.com/s?wd=" + tvFood.getText().toString() + "%20做法");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void invisible(){
        buttonAddMyFavorite.setVisibility(View.INVISIBLE);
        imageLeft.setVisibility(View.INVISIBLE);
        imageMiddle.setVisibility(View.INVISIBLE);
        imageRight.setVisibility(View.INVISIBLE);
        buttonBaiduMap.setVisibility(View.INVISIBLE);
        buttonEleme.setVisibility(View.INVISIBLE);
        buttonDIY.setVisibility(View.INVISIBLE);
    }

    /**
     * Matches exactly against every installed package name, so the cost grows with the number of
     * apps; a null list from the package manager gives false.
     */
    public static boolean isInstalled(Context context , String packageName){
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名

        // 从pinfo中将包名字逐一取出，压入pName list中
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * Confirm opens the Baidu Map store page through a market URI; cancel has an empty handler and
     * only closes the dialog.
     */
    private void showBaiduMapDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("未找到「百度地图」");
        dialog.setMessage("使用此功能，需要事先安装「百度地图」\n是否前往应用商店下载？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转市场
                Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Same layout as showBaiduMapDialog, with the store link pointing at Eleme.
     */
    private void showElemeDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("未找到「饿了么」");
        dialog.setMessage("使用此功能，需要事先安装「饿了么」\n是否前往应用商店下载？");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转市场
                Uri uri = Uri.parse("market://details?id=me.ele");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Appends the shown name to the stored comma list: "" becomes "寿司", then adding 炒饭 gives
     * "寿司,炒饭", and adding 寿司 again only shows the duplicate toast.
     */
    public void addToMyFavorite(View view){
        SharedPreferences preferences = getSharedPreferences("zendetia",MODE_PRIVATE);
        String favorite = preferences.getString("favorite","");
        StringBuffer stringBuffer = new StringBuffer(favorite);
        SharedPreferences.Editor editor = preferences.edit();
        if(favorite.equals("")){
            stringBuffer.append(tvFood.getText().toString());
            Toast.makeText(this,"添加成功ヽ(´∀｀)ﾉ",Toast.LENGTH_SHORT).show();
        }else if(Arrays.asList(favorite.split(",")).contains(tvFood.getText().toString())){
            Toast.makeText(this,"这个食物已经添加过了(・ω・｀)",Toast.LENGTH_SHORT).show();
        }else{
            stringBuffer.append("," + tvFood.getText().toString());
            Toast.makeText(this,"添加成功ヽ(´∀｀)ﾉ",Toast.LENGTH_SHORT).show();
        }
        // The value is written even when nothing was appended, so a duplicate leaves the stored
        // string unchanged.
        editor.putString("favorite",stringBuffer.toString());
        editor.commit();
        // Refreshes the shared array so the next favorites-mode spin sees the new entry.
        favoriteFood = preferences.getString("favorite","").split(",");
    }

    /**
     * Flips between the two modes and resets label, text and result controls to the starting
     * state, so the next press of buttonStart takes the "点我！点我！" branch.
     */
    public void modeChange(View view){
        if(mode.equals("allFood")){
            mode = "favoriteFood";
            buttonModeChange.setText("进入“全随机”模式");
            tvMode.setText("当前为“我喜欢的”模式");
        }else if(mode.equals("favoriteFood")){
            mode = "allFood";
            buttonModeChange.setText("进入“我喜欢的”模式");
            tvMode.setText("当前为“全随机”模式");
        }
        invisible();
        buttonStart.setText("点我！点我！");
        tvFood.setText("吃点什么呢？");
    }

    public void toFavoritePage(View view){
        // Raises the stop flag before leaving; onResume clears it again on return.
        stateFlag = true;
        startActivity(new Intent(this,FavoriteActivity.class));
    }

    /**
     * Opens DmActivity.
     */
    public void testdm(View view){
        startActivity(new Intent(this,DmActivity.class));
    }

    /**
     * Worker that cycles names until stateFlag is seen; it never touches views itself and hands
     * each name to the handler instead.
     */
    public class RandomThread extends Thread{
        @Override
        public void run() {
            SharedPreferences preferences = getSharedPreferences("zendetia",MODE_PRIVATE);
            // Re-reads favorites at each start, so a run uses the latest stored list.
            favoriteFood = preferences.getString("favorite","").split(",");
            switch (mode){
                case "allFood":
                    while (true){
                        // Math.random() lies in [0, 1), so the cast gives 0 up to length minus
                        // one; with 3 entries, 0.7 times 3 is 2.1 and picks index 2.
                        int i = (int)(Math.random() * (allFood.length));
                        Message message = new Message();
                        message.what = 1;
                        message.obj = allFood[i];
                        handler.sendMessage(message);
                        // The flag is checked after sending, so each run shows at least one name,
                        // and it is cleared on exit so the next run is not stopped at once.
                        if(stateFlag){
                            stateFlag = false;
                            return;
                        }
                        try {
                            // Sets the spin speed at about six to seven names per second.
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            // An interrupt is only printed and the loop goes on; only stateFlag
                            // ends it.
                            e.printStackTrace();
                        }
                    }
                case "favoriteFood":
                    while (true){
                        // An empty stored string splits to [""], so this still has length 1 and
                        // can show a blank name. randomStart checks for that before each run.
                        int i = (int)(Math.random() * (favoriteFood.length));
                        Message message = new Message();
                        message.what = 1;
                        message.obj = favoriteFood[i];
                        handler.sendMessage(message);
                        // Same stop handshake as in the allFood loop: one name is always sent
                        // before the flag is checked and cleared.
                        if(stateFlag){
                            stateFlag = false;
                            return;
                        }
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
            }
        }
    }
}
