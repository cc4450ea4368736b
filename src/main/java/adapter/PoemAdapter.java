/*
 * Lays out a poem in a RecyclerView as one item per line plus an author item and a title item.
 * setText splits the text on CRLF into contentList, and getItemViewType then places the lines
 * first in reverse order, the author next and the title last. getWidth and the size getters give
 * callers pixel measures built from the same size fields, for sizing the list.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.garlalor.R;

import java.util.ArrayList;
import java.util.List;

import utils.DeviceUtil;

import widget.VerticalTextView;

public class PoemAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> contentList = new ArrayList<>();
    //文字大小
    private int TEXT_SIZE = 13;
    //文字间的间隔
    private int TEXT_MARGIN_LEFT = 17;
    //标题
    private String poemTitle = "";
    private int poemTitleSize = 17;

    //作者
    private String poemAuthor = "";
    private int poemAuthorSize = 13;
    /**
     * Raw poem text; contentList is rebuilt from it on every setText.
     */
    private String content;

    private String link;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public PoemAdapter(Context context){
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder = null;
        // View type 0 is the title, 1 the author and anything else a poem line, matching
        // getItemViewType.
        if(i == 0){
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_main_pro_poem_title,viewGroup ,false);
            holder = new HolderTitle(view);
        }else if(i == 1){
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_main_pro_poem_author , viewGroup , false);
            holder =  new HolderAuthor(view);
        }else {
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_main_pro_poem_text , viewGroup , false);
            holder =  new HolderContent(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Content positions read from the end of contentList: with 3 lines, position 0 shows the
        // last line and position 2 the first.
        if(viewHolder instanceof HolderTitle){
            ((HolderTitle) viewHolder).textView.setText(poemTitle);
        }else if(viewHolder instanceof HolderAuthor){
            ((HolderAuthor) viewHolder).textView.setText(poemAuthor);
        }else if(viewHolder instanceof HolderContent){
            ((HolderContent) viewHolder).textView.setText(contentList.get(contentList.size() - i -1));
        }


    }

    @Override
    public int getItemViewType(int position) {
        // With n lines, positions 0 to n-1 are lines, n is the author and n+1 the title.
        if(position == contentList.size() + 1){
            return 0;
        }else if(position == contentList.size()){
            return 1;
        }else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // An empty poem shows nothing, not even the title or author.
        return contentList.size() == 0 ? 0 : contentList.size() + 2;
    }

    /**
     * 设置文字
     * @param text
     */
    public void setText(String text){
        content = text;
        // The list is rebuilt before notifyDataSetChanged so the counts the view asks for match
        // the new text.
        setContentList();
        notifyDataSetChanged();
    }


    /**
     * 设置诗的内容，将String按行转化成list
     */
    private void setContentList() {
        if (content != null) {
            // Only CRLF breaks split the text; a text with bare newlines stays one item. A null
            // text keeps the previous lines.
            String[] lines = content.split("\\r\\n");
            contentList.clear();
            for (int i = 0; i < lines.length; i++) {
                contentList.add(lines[i]);

            }
        }
    }

    public int getTextViewHeight(){
        // Line height in pixels is the text size plus 4, converted as dp.
        return DeviceUtil.dp2px(context , TEXT_SIZE+4);
    }

    public void setTextSize(int size){
        // Changes only the stored size; the pixel getters use it on their next call, and bound
        // items are not refreshed.
        this.TEXT_SIZE = size;
    }

    public List<String> getContentList(){
        // Returns the adapter's own list, so changes made by callers affect what is shown.
        return contentList;
    }


    public String getPoemTitle() {
        return poemTitle;
    }

    public void setPoemTitle(String poemTitle) {
        this.poemTitle = poemTitle;
    }

    public int getPoemTitleSize() {
        return poemTitleSize;
    }

    public void setPoemAuthor(String poemAuthor){
        this.poemAuthor = poemAuthor;
    }


    public int getTextSize() {
        // Text size in pixels is the stored size plus 3, converted as sp.
        return DeviceUtil.sp2px(context , TEXT_SIZE + 3);
    }

    /**
     * 得到热拼的宽度在屏幕中所占的像素数
     * @return
     */
    public int getWidth() {

        // Width sums an author column, a title column with 10 extra and one column per line of
        // TEXT_SIZE + TEXT_MARGIN_LEFT + 3, all in sp, capped at the screen width. With default
        // sizes and 4 lines: 33 + 47 + 135 sp before conversion.
        int authorWidth = DeviceUtil.sp2px(context , 3 + poemAuthorSize + TEXT_MARGIN_LEFT);
        int diliver = DeviceUtil.sp2px(context , 3 + poemTitleSize + TEXT_MARGIN_LEFT + 10);
        int contentWidth = DeviceUtil.sp2px(context , 3 + contentList.size() * (TEXT_SIZE + TEXT_MARGIN_LEFT + 3));
        if(authorWidth +  diliver + contentWidth > DeviceUtil.getDeviceWidth(context)){
            return DeviceUtil.getDeviceWidth(context);
        }else {
            return authorWidth +  diliver + contentWidth;
        }
    }




    private class HolderTitle extends RecyclerView.ViewHolder{
        private TextView textView;
        public HolderTitle(View itemView){
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_main_pro_poem_title);
        }
    }

    private class HolderAuthor extends RecyclerView.ViewHolder{

        private VerticalTextView textView;

        public HolderAuthor(View itemView){
            super(itemView);
            textView = (VerticalTextView) itemView.findViewById(R.id.tv_main_pro_poem_author);
        }
    }


    private class HolderContent extends RecyclerView.ViewHolder{
        private TextView textView;
        public HolderContent(View itemView){
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_main_pro_poem_text);
        }
    }

}
