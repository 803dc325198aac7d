// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec: values kept in memory from their defaults.
package net.minecraftforge.common;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public final class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) { this.values = values; }

    public ConfigValue<?> getValue(String path) { return values.get(path); }

    public static final class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        /**
         * Drops the comment; Forge's Builder attaches it to the next value defined.
         */
        public Builder comment(String comment) { return this; }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) { return add(new IntValue(path, defaultValue, min, max)); }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) { return add(new DoubleValue(path, defaultValue, min, max)); }

        public BooleanValue define(String path, boolean defaultValue) { return add(new BooleanValue(path, defaultValue)); }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) { return add(new EnumValue<>(path, defaultValue)); }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(new LinkedHashMap<>(values)); }

        private <V extends ConfigValue<?>> V add(V value) {
            values.put(value.path, value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        final String path;
        private final Function<String, T> parser;
        private final Predicate<T> valid;
        private final String allowed;
        private T value;

        ConfigValue(String path, T defaultValue, Function<String, T> parser, Predicate<T> valid, String allowed) {
            this.path = path;
            this.value = defaultValue;
            this.parser = parser;
            this.valid = valid;
            this.allowed = allowed;
        }

        /**
         * Gives the default until set, where Forge's get throws before its config file has loaded.
         */
        public T get() { return value; }

        /**
         * Sets the value from its text, as an edit of the config file would; a text that does not parse or lies
         * outside the allowed values is refused and the value stays.
         */
        public void set(String text) {
            // Takes text, where Forge's set takes a value of the setting's own type.
            T parsed;
            try {
                parsed = parser.apply(text);
            } catch (RuntimeException e) {
                parsed = null;
            }
            if (parsed == null || !valid.test(parsed)) throw new IllegalArgumentException(path + " takes " + allowed + ", not " + text);
            value = parsed;
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) { super(path, defaultValue, Integer::valueOf, v -> v >= min && v <= max, min + " to " + max); }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) { super(path, defaultValue, Double::valueOf, v -> v >= min && v <= max, min + " to " + max); }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) { super(path, defaultValue, text -> switch (text) { case "true" -> Boolean.TRUE; case "false" -> Boolean.FALSE; default -> null; }, v -> true, "true or false"); }
    }

    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue) {
            super(path, defaultValue, text -> Enum.valueOf(defaultValue.getDeclaringClass(), text), v -> true,
                    Arrays.toString(defaultValue.getDeclaringClass().getEnumConstants()));
        }
    }
}
