package proj.unions.resource;

/**
 * Marks the update workers that ResManager runs one after another.
 */
public interface RMConstDefine
{
}
