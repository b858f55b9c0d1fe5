/**
 * Plain holder for a type code and six chance integers.
 */
public class ChainMarkDef
{
  int typeCode;

  int chain0Chance;

  int chain1Chance;

  int chain2Chance;

  int chain3Chance;

  int chain4Chance;

  int longChainChance;
}
