/*
 * A list of conversations carried together as one page.
 */
package forummodel;

import java.util.List;

public class ConversationPage {
    public List<ForumConversation> conversations;
}
