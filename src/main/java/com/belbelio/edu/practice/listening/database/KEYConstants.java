/*
 * Gathers shared constants in one interface, so a class can implement it and use the names
 * unqualified, as DownloadTask does with KEY_AUDIO and KEY_TITLE. It holds a database file name
 * and version number, and many string keys whose names group them by table, column and field. Some
 * of the same key strings also serve as field names in the JSON objects that DownloadTask reads.
 */
package com.belbelio.edu.practice.listening.database;

public interface KEYConstants {
    /**
     * Interface fields are implicitly public, static and final, so each value is a compile-time
     * constant shared by every implementer.
     */
    String DATABASE_NAME = "app.db";
    int DATABASE_VERSION = 2;

    String KEY_ID = "id";
    String KEY_CATID = "catID";
    String KEY_EXTRAS = "EXTRAS";
    String KEY_EXTRAS_POS = "EXTRAS_POS";
    String KEY_TABLE_PROVERB = "Proverbs";
    String KEY_TABLE_SLANG = "Slangs";
    String KEY_TABLE_TOPIC = "Topics";
    String KEY_TABLE_LISTENING = "Listening";
    String KEY_TABLE_TOPIC_PHRASES = "TopicPhrases";
    String KEY_TABLE_TOPIC_IDIOMS = "TopicIdioms";
    String KEY_TABLE_IDIOMS = "Idioms";
    String KEY_TABLE_IVERB = "IVerbsFull";
    String KEY_TABLE_PHRASALVERB = "PhrasalVerb";
    String KEY_TABLE_GRAMMARS = "grammars";
    String KEY_TABLE_PRONUN = "pronun";
    String KEY_TABLE_PRONUN_DETAIL = "pronun_detail";
    String KEY_TABLE_SAT = "Sat";
    String KEY_TABLE_TENSES = "Tenses";

    String KEY_TABLE_VOCABS = "vocabs";
    String KEY_TABLE_QUESTIONS = "questions";
    String KEY_TABLE_DIALOG = "dialogs";
    String KEY_TABLE_INDEX = "table_index";

    String KEY_TABLE_MOST_WORDS = "MostWords";
    String KEY_TABLE_MOST_PHRASES = "MostPhrases";
    String KEY_TABLE_MOST_CATEGORIES = "MostCategories";

    String KEY_TOPIC_ID = "TopicId";
    String KEY_VIDEO = "video";
    String KEY_NAME = "name";
    String KEY_MEANING = "meaning";
    String KEY_EXPLANATION = "explaination";
    String KEY_EXAMPLE = "example";
    String KEY_SENTENCE = "sentence";
    String KEY_CONTENT = "content";
    String KEY_TITLE = "title";
    String KEY_DESC = "desc";
    String KEY_PHRASE = "phrase";
    String KEY_IMAGE = "image";
    String KEY_WORD = "word";
    String KEY_BASEFORM = "baseform";
    String KEY_PASTSIMPLE = "pastsimple";
    String KEY_PASTPART = "pastpart";
    String KEY_PERSON3RD = "person3rd";
    String KEY_GERUND = "gerund";
    String KEY_DEFINITION = "definition";
    String KEY_VOCAB = "vocabulary";
    String KEY_ANSWERS = "answers";
    String KEY_TYPE = "type";
    String KEY_CORRECT = "correct";
    String KEY_QUESTION = "question";
    String KEY_DIALOG = "dialog";
    String KEY_CATEGORY = "category";
    /**
     * DownloadTask looks up JSON fields by the values of KEY_AUDIO and KEY_TITLE. Changing either
     * string changes which field a download reads its URL or notification title from.
     */
    String KEY_AUDIO = "audio";
    String KEY_FAVORITE = "favorite";
}
