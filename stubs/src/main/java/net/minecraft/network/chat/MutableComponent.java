// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: literal or translated text with siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private final String text;
    private final Object[] arguments;
    private final List<Component> siblings = new ArrayList<>();

    /**
     * Without arguments the text is literal; with them (even none) it is a translation key.
     */
    MutableComponent(String text, Object[] arguments) {
        this.text = text;
        this.arguments = arguments;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public List<Component> getSiblings() { return siblings; }

    /**
     * Fills %s and %1$s from the arguments in turn or by index, components by their own text.
     */
    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (arguments == null) {
            out.append(text);
        } else {
            Matcher matcher = ARGUMENT.matcher(Language.getInstance().getOrDefault(text));
            int next = 0;
            while (matcher.find()) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                Object argument = matcher.group(2).equals("%") ? "%" : index < arguments.length ? arguments[index] : "";
                matcher.appendReplacement(out, Matcher.quoteReplacement(
                        argument instanceof Component component ? component.getString() : String.valueOf(argument)));
            }
            matcher.appendTail(out);
        }
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }
}
