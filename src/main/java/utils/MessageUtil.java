/*
 * Reorders messages so that all messages with the same recommend-user link sit together, with
 * groups in order of first appearance. For example, links A, B, A, C come out as A, A, B, C.
 */
package utils;

import bean.RecommendApi;

import java.util.ArrayList;
import java.util.List;

public class MessageUtil {
    /*
   * 按推荐用户将动态消息归组排列，会清空传入的列表
   *
   * */
    public static List<RecommendApi> getDynamics(List<RecommendApi> messageList) {
        List<RecommendApi> messages = new ArrayList<>();
        while (messageList != null && messageList.size() > 0) {
            RecommendApi message = messageList.get(0);
            boolean isOver = true;
            do {
                isOver = true;
                for (int i = 0; i < messageList.size(); i++) {
                    // Each pass moves only the first remaining match, so the scan repeats until it
                    // finds none, emptying the caller's list as it goes. A null link throws
                    // NullPointerException.
                    if (messageList.get(i).getRecommendUser().getLink().equals(message.getRecommendUser().getLink())) {
                        messages.add(messageList.get(i));
                        messageList.remove(i);
                        isOver = false;
                        break;
                    }
                }
            }
            while (!isOver);
        }
        return messages;
    }

}
