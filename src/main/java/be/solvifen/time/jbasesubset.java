package be.solvifen.time;

/**
 * The time package's name for the file and check helpers of mailsousin's jbase (the fullest copy):
 * CheckSDCard, LoadBinarydata, SaveBinarydata, IntCheck and LongCheck are jbase's own static
 * methods, reached through this subclass.
 */
public class jbasesubset extends be.solvifen.mailsousin.base.jbase {
}
