package findu.mk.findu.models;

/**
 * A street of a district, as listed by MetaAPI.listStreet. The app reads none of its fields.
 */
public class Street {
}
