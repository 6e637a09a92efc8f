/*
 * Enumerates action type constants. valueOf and Gson match the upper-case names exactly, and
 * ordinal() follows declaration order, so inserting or reordering constants shifts every later
 * ordinal.
 */
package com.belvilio.kai.corella.models.dialogues;

public enum CorellaActionType {
    FIND_CONTENT,
    FIND_ANSWER,
    YES,
    NO,
    NO_ACTION,
    PROMPT_FOUND_CONFIRM,
    WRONG_CONTENT,
    PROMPT_TIMEOUT,
    PROMPT_IMAGINE_BIRD,
    HELLO,
    HOW_ARE_YOU,
    ANSWER_ME,
    ASK_ME,
    ARE_YOU_BUSY,
    ARE_YOU_THERE,
    BE_MY_FRIEND,
    CAN_I_SPEAK,
    CAN_YOU_HEAR_ME,
    CAN_YOU_HELP,
    CAN_YOU_SEE_ME,
    DO_YOU_KNOW,
    GOODBYE,
    LEAVE,
    HAPPY_MEETING,
    TELL_ME,
    THANKS,
    WHAT_CAN_YOU_TALK_ABOUT,
    WORKING_STATUS,
    WELCOME,
    INAPPROPRIATE_CONTENT,
    ONE_LINERS,
    BLOCKED_TEXT,
    AMBIGUOUS_CONTENT,
    PROMPT_IMAGINE_FISH
}
