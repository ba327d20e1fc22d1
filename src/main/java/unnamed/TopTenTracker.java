/*
 * Keeps the ten highest-scoring items in arrays sorted by ascending score, with the lowest at
 * index 0.
 */
package unnamed;

class TopTenTracker
{
	private int minScore;
	private int[] items;
	private int[] scores;
	
	{
		items = new int[10];
		scores = new int[10];
	}
	
	public TopTenTracker()
	{
	}
	
	/**
	 * rank is the count of leading slots the score beats, minus one; lower entries shift down,
	 * dropping slot 0. Scores must exceed minScore, so zero or negative ones are never kept.
	 */
	public void offer(int item, int score)
	{
		// keep track of the top ten scores only
		if (score > minScore)
		{
			int rank = -1;
			for (int i = 0; i < 10; i++)
			{
				if (score > scores[i])
					rank++;
				else
					break;
			}
			if (rank >= 0)
			{
				for (int i = 0; i < rank; i++)
				{
					items[i] = items[i+1];
					scores[i] = scores[i+1];
				}
				items[rank] = item;
				scores[rank] = score;
			}
			minScore = scores[0];
		}
	}
	
	public int[] getTopItems()
	{
		int count = 0;
		for (int i = 0; i < 10; i++)
		{
			if (scores[i] > 0)
				count++;
		}

		int[] result = new int[count];
		if (count > 0)
			System.arraycopy(items, 10 - count, result, 0, count);
		return result;
	}
	
	public void clear()
	{
		for (int i = 0; i < 10; i++)
		{
			scores[i] = 0;
			items[i] = 0;
		}
		minScore = 0;
	}
}
