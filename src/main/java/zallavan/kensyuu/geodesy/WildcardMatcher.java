/*
 * Matches a string against a pattern in which '*' stands for any run of characters. matchWildcard
 * first compares the literal text before the first '*'. It then walks the remaining segments, each
 * starting with '*', finds each one in the string with indexOfPrefix, and cuts both strings past
 * each match.
 */
package zallavan.kensyuu.geodesy;

public class WildcardMatcher 
{
	/**
	 * Returns the first index where contain's first character occurs and the text from there
	 * matches. With matchLength -1 the rest of string must equal contain exactly; otherwise the
	 * next matchLength characters must equal contain's first matchLength. Example: ("xabab", "ab",
	 * -1) fails at 1 and returns 3. matchLength 0 returns 0 at once, and -1 comes back early when
	 * a candidate has too few characters left.
	 */
	public static int indexOfPrefix(String string, String contain, int matchLength)
	{
		int i;
		if(matchLength == 0) {
			return 0;
		}
		int j = string.length();
		for(i = 0; i < j; i++)
		{
		    // 1文字目がそれっぽいかどうか
			String ss2 = string.substring(i, i + 1);
			String containHead1 = contain.substring(0, 1);
			if(ss2.compareTo(containHead1) == 0)
			{
				if(matchLength == -1) {
				    // 全長一致検査の場合は最後まで一致するかどうかチェック
					String ss = string.substring(i);
					if(ss.compareTo(contain) == 0) {
						// 完全一致
						return i;
					}
				}
				else {
				    // 指定長での一致検査の場合は指定長のみチェック
					if(i + matchLength > j) {
						// 残りの文字数が指定長に満たない
						return -1;
					}
					String ss = string.substring(i, i + matchLength);
					String containHead = contain.substring(0, matchLength);
					if(ss.compareTo(containHead) == 0) {
						// 一致
						return i;
					}
				}
			}
		}
		return -1;
	}

	// ワイルドカードによる対象文字列の一致検査を行う（相手はワイルドカードを含むパターン）
	// ワイルドカード文字=*
	// 対象文字文字=0x2a
	public static boolean matchWildcard(String string, String pattern)
	{
	    // pattern must be non-empty, because its first character is taken below and an empty
	    // pattern throws.
	    String ss, ss2;
	    int i;

	    // 文字列先頭が*かどうか
	    String sub1 = pattern.substring(0, 1);
		ss = "*";
		int res1 = sub1.compareTo(ss);
		if(res1 != 0)
		{
		    // 先頭が固定パターンの場合は
		    // 先頭の文字数分だけ文字列同士を比較する

		    // 先頭からワイルドカードまでの固定文字部分の長さ
		    i = pattern.indexOf("*");
		    // With no '*' at all, the whole pattern must equal the string exactly.
		    if(i == -1)
		    {
		        // ワイルドカードをまったく含んでいない（全固定文字列の比較）
		    	int res2 = pattern.compareTo(string);
		        return res2 == 0;
		    }
		    // まったく一致しないなら終了
			String chars = pattern.substring(0, i);
	        if(string.length() < i) {
	            return false;
	        }
	        if(string.length() < i) {
	            return false;
	        }
	        String substr = string.substring(0, i);
	        int res2 = substr.compareTo(chars);
	        if(res2 != 0) {
	            return false;
	        }

	        // 先頭のワイルドカードまで比較したので次へ
	        pattern = pattern.substring(i);
	        string = string.substring(i);
	    }

		// patternが"*"になるまで繰り返す
	    if(pattern.compareTo("*") != 0)
	    {
	        // Example: pattern "*b*" on "abc" finds segment "b" at 1, so the string drops to "c"
	        // and the pattern to "*", and the loop ends with true. A last segment without '*',
	        // such as "c" in "*c", must match at the string's end.
	        do
	        {
	            //  先頭の*を除く
				ss = pattern.substring(1);

	            // もう一度*を探す
				ss2 = "*";
	            i = ss.indexOf(ss2);
	            if(i == -1)
	            {
	                // * を含んでいない場合は最終パターンで比較
					int j = indexOfPrefix(string, ss, -1);
	                if(j == -1) {
	                    // 先頭文字列と一致する個所はなかった
	                    return false;
	                }
	                // 一致した
	                return true;
	            }

	            // + 1文字目を除いて、*までのワイルドカードを固定文字部分に置き換えて検索する
	            int j = indexOfPrefix(string, ss, i);
	            if(j == -1) {
	                // 一致個所が見つからなかった
	                return false;
	            }

	            pattern = ss.substring(i);
	            string = string.substring(i + j);
	        } while(pattern.compareTo("*") != 0);
	    }
	    // 一致した
	    return true;
	}

}
