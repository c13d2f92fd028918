package findu.mk.findu.models;

/**
 * A tag, as listed by MetaAPI.listTag. The app reads none of its fields; shop tags travel as plain
 * strings in Shop.tags.
 */
public class Tag {
}
