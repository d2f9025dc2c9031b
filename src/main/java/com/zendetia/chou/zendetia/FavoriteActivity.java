/*
 * Lets the user keep a list of favorite foods, stored as one comma-separated string under
 * "favorite" in the "zendetia" preferences. onCreate binds the input and list views and then calls
 * refreshFavoriteList, which hides the list when the string is empty or attaches a fresh
 * FavoriteAdapter. addAdd checks the typed name, appends it if it is new, commits and refreshes.
 * The adapter re-reads the preference for its count and for every row, and each row's delete
 * button rewrites the string without that entry and refreshes again.
 */
package com.zendetia.chou.zendetia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

/**
 * Shows and edits the favorite foods, kept as one comma-separated string under key "favorite" in
 * the "zendetia" preferences.
 */
public class FavoriteActivity extends AppCompatActivity {
    private EditText etFood;
    private ListView lvFavoriteList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        etFood=(EditText)findViewById(R.id.etFood);
        lvFavoriteList=(ListView)findViewById(R.id.lvFavoriteList);

        refreshFavoriteList();

    }

    /**
     * A new adapter is set each time so the ListView asks getCount again against the current
     * string; when the string is empty, any earlier adapter stays attached but the list is hidden.
     */
    public void refreshFavoriteList(){
        SharedPreferences sharedPreferences=getSharedPreferences("zendetia",MODE_PRIVATE);
        String favoriteFoods =sharedPreferences.getString("favorite","");
        if(favoriteFoods==null||favoriteFoods.equals("")){
            lvFavoriteList.setVisibility(View.INVISIBLE);
        }else {
            lvFavoriteList.setVisibility(View.VISIBLE);
            lvFavoriteList.setAdapter(new FavoriteAdapter());


        }
    }

    public void goBack(View view) {
        onBackPressed();
    }

    public void addAdd(View view) {
        SharedPreferences sharedPreferences=getSharedPreferences("zendetia",MODE_PRIVATE);
        String favoriteFoods =sharedPreferences.getString("favorite","");
        StringBuffer favorite=new StringBuffer(favoriteFoods);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        String food=etFood.getText().toString();
        if(food==null||food.equals("")) {
            Toast.makeText(this, "请输入内容( ﾟωﾟ；)", Toast.LENGTH_SHORT).show();
            return;
        }
        // A comma would split the name into several entries on the next split, so names containing
        // the separator, or a quote, are rejected before anything is stored.
        if(food.contains("\"")||food.contains(",")){
            Toast.makeText(this, "食物名请不要含有\"和,", Toast.LENGTH_SHORT).show();
            return;
        }
        if(favoriteFoods.equals("")){
            favorite.append(food);
            Toast.makeText(this, "添加成功ヽ(´∀｀)ﾉ", Toast.LENGTH_SHORT).show();
        }else {
            // The duplicate check compares exact strings: with "rice,noodles" stored, "rice" is
            // rejected while "Rice" is appended.
            List<String>foods=Arrays.asList(favoriteFoods.split(","));
            if(foods.contains(food)){
                Toast.makeText(this, "这个食物已经添加过了(・ω・｀)", Toast.LENGTH_SHORT).show();
            }else {
                favorite.append(","+food);
                Toast.makeText(this, "添加成功ヽ(´∀｀)ﾉ", Toast.LENGTH_SHORT).show();
            }
        }
        // On the duplicate path the unchanged string is written back, and the input is still
        // cleared.
        editor.putString("favorite",favorite.toString());
        editor.commit();
        refreshFavoriteList();
        etFood.setText("");
    }

    public void userAgreement(View view) {
        startActivity(new Intent(this,UserAgreementActivity.class));
    }
    public void testdm2(View view) {
        startActivity(new Intent(this, DmActivity.class));
    }

    //点击删除按钮删除数据
    class FavoriteAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            String favoriteFoods=getSharedPreferences("zendetia",MODE_PRIVATE).getString("favorite","");
            // Count is the number of comma-separated pieces, so "rice,noodles" gives 2 rows.
            return favoriteFoods.split(",").length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the food name.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null) {
                convertView = LayoutInflater.from(FavoriteActivity.this).inflate(R.layout.adapter_favorite_list, parent, false);
            }
            final SharedPreferences sharedPreferences=getSharedPreferences("zendetia",MODE_PRIVATE);
            // Each row re-reads and splits the stored string, so position indexes the current
            // order; this array is also what the delete listener filters.
            final String[] food =sharedPreferences.getString("favorite","").split(",");
            TextView textView=(TextView)convertView.findViewById(R.id.tvFood2);

            textView.setText(food[position]);

            final String tvString =textView.getText().toString();
            Button button=(Button)convertView.findViewById(R.id.buttonDelete);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringBuffer newString=new StringBuffer();
                    //将剩下的数据存起来
                    for(int i=0;i<food.length;i++){
                        // Keeps every entry that differs from this row's text: deleting "noodles"
                        // from "rice,noodles,tea" builds "rice,tea," here.
                        if(!food[i].equals(tvString)) {
                            newString.append(food[i] + ",");

                        }
                    }
                    // Drops the trailing comma, giving "rice,tea"; if nothing remains the empty
                    // string is stored and the refresh hides the list.
                    if(newString.length()>0)newString.deleteCharAt(newString.length()-1);
                    SharedPreferences.Editor editor= sharedPreferences.edit();
                    editor.putString("favorite",newString.toString());
                    editor.commit();
                    refreshFavoriteList();
                    Toast.makeText(FavoriteActivity.this, "删除成功ヽ(´∀｀)ﾉ", Toast.LENGTH_SHORT).show();

                }
            });

            return convertView;
        }
    }
}
