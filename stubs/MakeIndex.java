/*
 * Stand-in for the documentation indexer that wrote the mkix1.1 index files, which can't be had.
 *
 * Usage: java -cp target/classes MakeIndex SITE MODULE...
 *        writes SITE/MODULE/index/fttoc.txt, ftdocs.txt and ftwdbits.txt for each module;
 *        java -cp target/classes MakeIndex -concat FILE SITE MODULE...
 *        writes SITE/FILE, one record per module named by its last folder, as CONCAT reads it.
 * A module is a folder of .htm pages; each sub-folder of it (but index) is a part. Its words
 * are the lower-case letter and digit runs of the text outside tags, its titles the <title>s.
 * Lines are written one byte a character, as DataInputStream.readLine reads them.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MakeIndex
{
	ArrayList<String>	parties=new ArrayList<String>();
	ArrayList<Integer>	debuts=new ArrayList<Integer>();
	ArrayList<String>	chemins=new ArrayList<String>();
	ArrayList<String>	titres=new ArrayList<String>();
	TreeMap<String,BitSet>	mots=new TreeMap<String,BitSet>();

	MakeIndex(File module) throws IOException
	{
		File[] dossiers=module.listFiles(f -> f.isDirectory() && !f.getName().equals("index"));
		Arrays.sort(dossiers);
		if (dossiers.length==0) dossiers=new File[] {module};
		for (File dossier : dossiers)
		{
			String prefixe=(dossier==module) ? "" : dossier.getName()+"/";
			parties.add(dossier.getName());
			debuts.add(chemins.size());
			File[] pages=dossier.listFiles(f -> f.getName().endsWith(".htm"));
			Arrays.sort(pages);
			for (File page : pages)
			{
				String texte=new String(Files.readAllBytes(page.toPath()),StandardCharsets.UTF_8);
				Matcher titre=Pattern.compile("(?is)<title>(.*?)</title>").matcher(texte);
				titres.add(titre.find() ? titre.group(1).trim() : page.getName());
				for (String mot : texte.replaceAll("<[^>]*>"," ").toLowerCase().split("[^\\p{L}\\p{Nd}]+"))
				{
					if (mot.length()>0) mots.computeIfAbsent(mot,m -> new BitSet()).set(chemins.size());
				}
				chemins.add(prefixe+page.getName());
			}
		}
	}

	/**
	 * Writes the three sections. With a record name, as in a concatenated file: one part, whose
	 * base line holds that name.
	 */
	void ecrit(DataOutputStream toc, DataOutputStream docs, DataOutputStream bits, String record) throws IOException
	{
		int nb_parties=(record==null) ? parties.size() : 1;
		toc.writeBytes("mkix1.1\n"+nb_parties+"\n");
		for (int j=0;j<nb_parties;j++)
		{
			toc.writeBytes(((record==null) ? parties.get(j) : record)+"\n");
			toc.writeUTF((record==null) ? parties.get(j) : record);
			toc.writeBytes(debuts.get(j)+"\n");
		}
		toc.writeBytes(mots.size()+"\n");
		for (String mot : mots.keySet()) toc.writeUTF(mot);

		docs.writeBytes("mkix1.1\n"+chemins.size()+"\n");
		for (int j=0;j<nb_parties;j++)
		{
			int fin=(j+1<nb_parties) ? debuts.get(j+1) : chemins.size();
			docs.writeBytes((fin-debuts.get(j))+"\n");
			for (int k=debuts.get(j);k<fin;k++)
			{
				docs.writeBytes(chemins.get(k)+"\n");
				docs.writeUTF(titres.get(k));
			}
		}

		// Bit i of int k flags document 32*k+i.
		bits.writeBytes("mkix1.1\n"+mots.size()+"\n");
		int nbint=(chemins.size()+31)/32;
		for (Map.Entry<String,BitSet> mot : mots.entrySet())
		{
			bits.writeShort(nbint);
			for (int k=0;k<nbint;k++)
			{
				int masque=0;
				for (int i=0;i<32;i++)
				{
					if (mot.getValue().get(32*k+i)) masque|=1<<i;
				}
				bits.writeInt(masque);
			}
		}
	}

	static DataOutputStream fichier(File f) throws IOException
	{
		f.getParentFile().mkdirs();
		return new DataOutputStream(new FileOutputStream(f));
	}

	public static void main(String[] args) throws IOException
	{
		if (args[0].equals("-concat"))
		{
			DataOutputStream out=fichier(new File(args[2],args[1]));
			for (int i=3;i<args.length;i++) new MakeIndex(new File(args[2],args[i])).ecrit(out,out,out,new File(args[i]).getName());
			out.close();
			return;
		}
		for (int i=1;i<args.length;i++)
		{
			File index=new File(new File(args[0],args[i]),"index");
			DataOutputStream toc=fichier(new File(index,"fttoc.txt"));
			DataOutputStream docs=fichier(new File(index,"ftdocs.txt"));
			DataOutputStream bits=fichier(new File(index,"ftwdbits.txt"));
			new MakeIndex(new File(args[0],args[i])).ecrit(toc,docs,bits,null);
			toc.close();
			docs.close();
			bits.close();
		}
	}
}
