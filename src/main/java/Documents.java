/**
 * The result set of a search: at most taille hits, each a module, a document and a part, kept
 * in the order they were added.
 */
public class Documents
{
	int	taille;
	int	nbdoc;
	int[]	module;
	int[]	document;
	int[]	partie;

	public Documents(int n)
	{
		taille=n;
		nbdoc=0;
		module=new int[n];
		document=new int[n];
		partie=new int[n];
	}

	public void vide()
	{
		nbdoc=0;
	}

	/**
	 * Returns 0 when the hit is already in the set, 1 when it is not.
	 */
	public int isfound(int mod, int doc, int part)
	{
		for (int i=0;i<nbdoc;i++)
		{
			if ((module[i]==mod)&&(document[i]==doc)&&(partie[i]==part)) return 0;
		}
		return 1;
	}

	public void ajoute(int mod, int doc, int part)
	{
		module[nbdoc]=mod;
		document[nbdoc]=doc;
		partie[nbdoc]=part;
		nbdoc++;
	}

	public void copy(Documents d)
	{
		vide();
		union(d);
	}

	/**
	 * Keeps, in their order, the hits that d holds too.
	 */
	public void intersection(Documents d)
	{
		int n=0;
		for (int i=0;i<nbdoc;i++)
		{
			if (d.isfound(module[i],document[i],partie[i])==0)
			{
				module[n]=module[i];
				document[n]=document[i];
				partie[n]=partie[i];
				n++;
			}
		}
		nbdoc=n;
	}

	/**
	 * Adds, in their order, the hits of d not yet in the set.
	 */
	public void union(Documents d)
	{
		for (int i=0;i<d.nbdoc;i++)
		{
			if (isfound(d.module[i],d.document[i],d.partie[i])!=0) ajoute(d.module[i],d.document[i],d.partie[i]);
		}
	}

	public int get_nbdoc()
	{
		return nbdoc;
	}

	public int get_ModuleNumber(int j)
	{
		return module[j];
	}

	public int get_PartNumber(int j)
	{
		return partie[j];
	}

	public int get_DocIndex(int j)
	{
		return document[j];
	}

	public int get_taille()
	{
		return taille;
	}

	public void affiche()
	{
		for (int i=0;i<nbdoc;i++)
		{
			System.out.println ( "Document #["+i+"] module ["+module[i]+"] document ["+document[i]+"] part ["+partie[i]+"]" );
		}
	}
}
